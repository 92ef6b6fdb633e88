/*
 * Keeps the latest network type, written from a telephony display-info callback. Alongside it are
 * small threading helpers: a one-shot readiness latch, a Handler wrapper, and a state holder whose
 * StateUpdate runnables deliver a state to its listener.
 */
package app.util

import android.os.Handler
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

class NetworkMonitor(@JvmField val executor: Executor) {
    /**
     * Volatile, so a type written on the telephony callback's thread is seen by readers on other
     * threads.
     */
    @Volatile @JvmField var networkType = 0

    fun updateNetworkType(type: Int) {
        networkType = type
    }
}

class TelephonyStateCallback(@JvmField val monitor: NetworkMonitor) :
    TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
        // Both 5G non-standalone override types count as 5G.
        val type = info.overrideNetworkType
        // Any other override type, including none, gives 5.
        monitor.updateNetworkType(
            if (type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) 10 else 5)
    }
}

class AudioConfigurator {
    /**
     * Starts at 1, so the first notifyReady releases every waiter and later calls have no effect.
     */
    @JvmField val ready = CountDownLatch(1)

    fun notifyReady() = ready.countDown()
}

class HandlerWrapper(@JvmField val handler: Handler) {
    fun post(runnable: Runnable) = handler.post(runnable)
}

class StateHolder(
    @JvmField var state: Any?,
    @JvmField val callbackHandler: HandlerWrapper,
    @JvmField val listener: Consumer<Any?>,
)

class StateUpdate(@JvmField val holder: StateHolder, @JvmField val state: Any?, @JvmField val kind: Int) :
    Runnable {
    override fun run() {
        // Delivers the state captured in this update, not holder.state; other kinds do nothing.
        if (kind == 1) holder.listener.accept(state)
    }
}
