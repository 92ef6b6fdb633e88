/*
 * Opens one platform playback metrics session from the media metrics system service when
 * constructed and keeps it for the reporter's lifetime.
 */
package app.analytics

import android.content.Context
import android.media.metrics.MediaMetricsManager
import android.media.metrics.PlaybackSession

class MetricsReporter(context: Context) {
    @JvmField val session: PlaybackSession =
        (context.getSystemService(Context.MEDIA_METRICS_SERVICE) as MediaMetricsManager).createPlaybackSession()
}
