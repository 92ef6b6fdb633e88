// Stand-in for androidx.emoji2: the emoji config, its font-provider metadata loader and the load callback.
package androidx.emoji2.text

import callbacks.LoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

class EmojiConfig(@JvmField val loader: i)

interface i {
    fun c(callback: LoadCallback)
}

// Loads the font of the provider named by authority on executor p and reports it as the metadata.
class o(@JvmField val authority: String) : i {
    @JvmField val n = Any()
    @JvmField var p: Executor? = null

    override fun c(callback: LoadCallback) {
        synchronized(n) { p!! }.execute { callback.onLoaded(authority) }
    }
}

// Forwards the outcome, then shuts the load executor down.
class k_2(@JvmField val callback: LoadCallback, @JvmField val executor: ThreadPoolExecutor) : LoadCallback() {
    override fun onLoaded(metadata: Any) {
        try { callback.onLoaded(metadata) } finally { executor.shutdown() }
    }

    override fun onFailed(t: Throwable) {
        try { callback.onFailed(t) } finally { executor.shutdown() }
    }
}
