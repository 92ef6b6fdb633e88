// Stand-in for androidx.appcompat's shrunk helper x_2: finds the queue entry that is the player's current period.
package androidx.appcompat.widget

import app.player.ExoPlayerImpl
import collect.ListSnapshot
import media.TimelinePeriod
import source.PeriodId

object x_2 {
    // With an empty queue, playing if it is the current period; else the matching queue entry or null.
    @JvmStatic
    fun f(player: ExoPlayerImpl, queue: ListSnapshot, playing: PeriodId?, period: TimelinePeriod?): PeriodId? {
        val current = player.playbackInfo.periodId
        return if (queue.isEmpty()) playing?.takeIf { it == current } else queue.find { it == current } as PeriodId?
    }
}
