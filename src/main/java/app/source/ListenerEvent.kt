/*
 * A listener call packaged as a Consumer, so a ListenerSet can apply it to each PlayerListener.
 */
package app.source

import app.media.VideoSize
import app.player.PlayerListener
import app.util.Consumer

// Kind 17: a video size change.
class ListenerEvent(@JvmField val kind: Int, @JvmField val arg: Any?) : Consumer<PlayerListener> {
    override fun accept(t: PlayerListener) {
        // Kind 17 requires arg to be a VideoSize; any other kind throws IllegalArgumentException
        // when applied.
        when (kind) {
            17 -> t.onVideoSizeChanged(arg as VideoSize)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
