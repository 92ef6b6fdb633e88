/*
 * Keeps the player's state: the current PlaybackInfo, the video format, size and output, pending
 * operation and discontinuity bookkeeping, the masking position and the media source holders. It
 * also holds an analytics collector that is handed this player. updatePlaybackInfo swaps in new
 * playback info and tells listeners about position jumps. PlaceholderTimeline is a tree of child
 * timelines in which a child may hold one period, and getPeriodByUid fills a caller-supplied
 * TimelinePeriod from the matching child.
 */
package app.player

import analytics.AnalyticsCollector
import android.view.Surface
import app.media.VideoSize
import app.util.Consumer
import app.util.ListenerSet
import media.MediaFormat
import media.TimelinePeriod
import source.PeriodId

// A new player has an empty timeline.
class ExoPlayerImpl(@JvmField var playbackInfo: PlaybackInfo = PlaybackInfo(PlaceholderTimeline(listOf()), PeriodId(0), 0, 0)) {
    @JvmField var videoFormat: MediaFormat? = null
    @JvmField var videoSize: VideoSize? = null
    @JvmField var videoOutput: Surface? = null
    /**
     * Constructed with this player, so the collector keeps a reference back to it.
     */
    @JvmField val analyticsCollector = AnalyticsCollector(this)
    @JvmField val listeners = ListenerSet<PlayerListener>()
    @JvmField var pendingOperationCount = 0
    @JvmField var pendingDiscontinuityReason = 0
    @JvmField var hasPendingDiscontinuity = false
    @JvmField var maskingWindowIndex = 0
    @JvmField var maskingWindowPositionMs = 0L
    @JvmField val mediaSourceHolders = ArrayList<MediaSourceHolder>()
    @JvmField val period = TimelinePeriod()

    fun setSurface(surface: Surface?) {
        videoOutput = surface
    }

    fun currentTimeline() = playbackInfo.timeline

    fun updatePlaybackInfo(
        info: PlaybackInfo, timelineChangeReason: Int, positionDiscontinuity: Boolean, discontinuityReason: Int,
        discontinuityPositionUs: Long, oldMaskingWindowIndex: Int, repeatCurrentMediaItem: Boolean,
    ) {
        // The new info is stored before listeners run, so a listener that reads playbackInfo
        // already sees it.
        playbackInfo = info
        if (positionDiscontinuity) {
            // Listeners hear only about discontinuities; a call with positionDiscontinuity false
            // changes the state silently.
            listeners.sendEvent(11, Consumer { it.onPositionDiscontinuity(discontinuityReason, discontinuityPositionUs) })
        }
    }
}

// The player's component listener.
class PlayerHolder(@JvmField val player: ExoPlayerImpl)

interface PlayerListener {
    fun onVideoSizeChanged(videoSize: VideoSize) {}
    fun onPositionDiscontinuity(reason: Int, positionUs: Long) {}
}

// A timeline made of child timelines; a child holds one period.
class PlaceholderTimeline(@JvmField val timelines: List<PlaceholderTimeline>, @JvmField val childPeriod: TimelinePeriod? = null) {
    /**
     * A timeline is empty only with no children and no period of its own, so a leaf that holds a
     * period is not empty.
     */
    fun isEmpty() = timelines.isEmpty() && childPeriod == null

    fun getPeriodByUid(uid: Any, period: TimelinePeriod): TimelinePeriod {
        // Only direct children are searched, and the first child whose period uid equals the given
        // uid wins; if none matches, IllegalArgumentException is thrown.
        val found = timelines.firstOrNull { it.childPeriod?.uid == uid }?.childPeriod
            ?: throw IllegalArgumentException("No period $uid")
        // The caller's period object is filled and returned rather than a new one, so a reused
        // TimelinePeriod is overwritten on each call.
        period.uid = uid
        period.positionInWindowUs = found.positionInWindowUs
        return period
    }
}

class PlaybackInfo(
    @JvmField val timeline: PlaceholderTimeline, @JvmField val periodId: PeriodId,
    @JvmField val requestedContentPositionUs: Long, @JvmField val positionUs: Long,
)

class MediaSourceHolder {
    @JvmField var timeline: PlaceholderTimeline? = null
}
