// Stand-in for androidx.emoji2: the default emoji config, its font-provider metadata loader and the load callback.
package androidx.emoji2.text

import android.content.Context
import android.content.Intent
import callbacks.LoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

class EmojiConfig(@JvmField val loader: MetadataRepoLoader)

object DefaultEmojiCompatConfig {
    // The emoji config of the device's emoji font provider, or null when it offers none.
    @JvmStatic
    fun create(context: Context): EmojiConfig? {
        // Takes the first match; the library takes the first one from a system app.
        val provider = context.packageManager.queryIntentContentProviders(
            Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).firstOrNull()?.providerInfo ?: return null
        return EmojiConfig(FontRequestMetadataLoader(provider.authority))
    }
}

interface MetadataRepoLoader {
    fun load(callback: LoadCallback)
}

// Loads the font of the provider named by authority on the executor and reports it as the metadata.
class FontRequestMetadataLoader(@JvmField val authority: String) : MetadataRepoLoader {
    @JvmField val lock = Any()
    @JvmField var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        // A null executor throws here; the library creates a background executor instead.
        synchronized(lock) { executor!! }.execute { callback.onLoaded(authority) }
    }
}

// Forwards the outcome, then shuts the load executor down.
class ShutdownLoadCallback(@JvmField val callback: LoadCallback, @JvmField val executor: ThreadPoolExecutor) : LoadCallback() {
    override fun onLoaded(metadata: Any) {
        try { callback.onLoaded(metadata) } finally { executor.shutdown() }
    }

    override fun onFailed(t: Throwable) {
        try { callback.onFailed(t) } finally { executor.shutdown() }
    }
}
