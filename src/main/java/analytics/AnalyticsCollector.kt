/*
 * Fans out player analytics events to a list of listener functions, each call getting an
 * EventTime, an event flag and the event object. createEventTime stamps the current elapsed
 * realtime with window -1 and no period. DRM errors arrive through the DrmEventListener callback
 * and are stamped with the window and period they name. QueueTracker keeps the player's period
 * queue and the playing, reading and current period ids, and can point each of them at one
 * timeline in its map.
 */
package analytics

import android.os.SystemClock
import app.player.ExoPlayerImpl
import app.player.PlaceholderTimeline
import collect.ListSnapshot
import drm.DrmEventListener
import media.MediaFormat
import media.TimelinePeriod
import player.DecoderReuseInfo
import source.PeriodId

class AnalyticsCollector(@JvmField val player: ExoPlayerImpl) : DrmEventListener {
    @JvmField val listeners = ArrayList<(EventTime, Int, Any) -> Unit>()
    @JvmField val queueTracker = QueueTracker()

    fun createEventTime() = EventTime(SystemClock.elapsedRealtime(), -1, null)

    fun currentEventTime() = createEventTime()

    /**
     * Listeners are called on the calling thread in the order they were added, each with the same
     * EventTime and event.
     */
    fun sendEvent(eventTime: EventTime, eventFlag: Int, event: Any) {
        for (listener in listeners) listener(eventTime, eventFlag, event)
    }

    override fun onDrmSessionManagerError(windowIndex: Int, periodId: PeriodId?, error: Exception) {
        // The error itself becomes the event object, sent under flag 1024.
        sendEvent(EventTime(SystemClock.elapsedRealtime(), windowIndex, periodId), 1024, error)
    }
}

// windowIndex -1 and a null periodId mean no window and no period.
data class EventTime(@JvmField val realtimeMs: Long, @JvmField val windowIndex: Int, @JvmField val periodId: PeriodId?)

data class InputFormatEvent(
    @JvmField val eventTime: EventTime, @JvmField val format: MediaFormat,
    @JvmField val reuseInfo: DecoderReuseInfo, @JvmField val kind: Int,
)

// Tracks the player's period queue and the periods that the player is playing, reading and on.
class QueueTracker {
    @JvmField var period: TimelinePeriod? = null
    @JvmField var mediaPeriodQueue: ListSnapshot = ListSnapshot.copyOf(emptyList())
    @JvmField var currentPlayerMediaPeriod: PeriodId? = null
    @JvmField var playingMediaPeriod: PeriodId? = null
    @JvmField var readingMediaPeriod: PeriodId? = null
    /**
     * Maps each period id to the timeline last given for it; entries are added or replaced here,
     * never removed.
     */
    @JvmField val timelines = HashMap<PeriodId, PlaceholderTimeline>()

    fun updateMediaPeriodTimelines(timeline: PlaceholderTimeline) {
        // The queue and the three single ids are walked together, so an id in both the queue and
        // playingMediaPeriod is written twice with the same timeline. Null ids are skipped, and a
        // queue item that is not a PeriodId fails the cast.
        for (id in mediaPeriodQueue + listOf(currentPlayerMediaPeriod, playingMediaPeriod, readingMediaPeriod)) {
            if (id != null) timelines[id as PeriodId] = timeline
        }
    }

    companion object {
        // With an empty queue, playing if it is the current period; else the matching queue entry or null.
        @JvmStatic
        fun findCurrentPlayerMediaPeriodInQueue(
            player: ExoPlayerImpl, queue: ListSnapshot, playing: PeriodId?, period: TimelinePeriod?,
        ): PeriodId? {
            val current = player.playbackInfo.periodId
            // Example: queue [A, B] with the player on B gives B; queue [A, B] with the player on
            // C gives null.
            return if (queue.isEmpty()) playing?.takeIf { it == current } else queue.find { it == current } as PeriodId?
        }
    }
}
