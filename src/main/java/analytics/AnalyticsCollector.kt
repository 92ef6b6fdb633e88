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

    fun sendEvent(eventTime: EventTime, eventFlag: Int, event: Any) {
        for (listener in listeners) listener(eventTime, eventFlag, event)
    }

    override fun onDrmSessionManagerError(windowIndex: Int, periodId: PeriodId?, error: Exception) {
        sendEvent(EventTime(SystemClock.elapsedRealtime(), windowIndex, periodId), 1024, error)
    }
}

// windowIndex -1 and a null periodId mean no window and no period.
data class EventTime(@JvmField val realtimeMs: Long, @JvmField val windowIndex: Int, @JvmField val periodId: PeriodId?)

data class InputFormatEvent(
    @JvmField val eventTime: EventTime, @JvmField val format: MediaFormat,
    @JvmField val reuseInfo: DecoderReuseInfo, @JvmField val kind: Int,
)

// Tracks the player's period queue: a scratch period, b the queue, d the player's current period,
// e the playing period, f the reading period.
class QueueTracker {
    @JvmField var a: TimelinePeriod? = null
    @JvmField var b: ListSnapshot = ListSnapshot.copyOf(emptyList())
    @JvmField var d: PeriodId? = null
    @JvmField var e: PeriodId? = null
    @JvmField var f: PeriodId? = null
    @JvmField val timelines = HashMap<PeriodId, PlaceholderTimeline>()

    fun p(timeline: PlaceholderTimeline) {
        for (id in b + listOf(d, e, f)) if (id != null) timelines[id as PeriodId] = timeline
    }
}
