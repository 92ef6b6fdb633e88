/*
 * Pairs a semaphore that starts with no permits, so an acquire waits until release is called, with
 * a broadcast receiver whose kind picks what a broadcast does.
 */
package app.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.runnables.TaskRunnable
import app.util.NetworkMonitor
import java.util.concurrent.Semaphore

class Lock {
    @JvmField val semaphore = Semaphore(0)

    fun release() = semaphore.release()
}

class NetworkChangeReceiver(@JvmField val kind: Int, @JvmField val owner: Any?) : BroadcastReceiver() {
    /**
     * Kinds other than 1 ignore the broadcast; for kind 1 the owner must be a NetworkMonitor or
     * the cast fails.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Kind 1 reads the new network type on the monitor's executor.
        if (kind == 1) (owner as NetworkMonitor).executor.execute(TaskRunnable(this, 22, context))
    }
}
