/*
 * Holds the current SurfaceTexture and Surface, either of which may be null, together with the
 * player holders registered against them in a copy-on-write list.
 */
package app.surface

import android.graphics.SurfaceTexture
import android.view.Surface
import app.player.PlayerHolder
import java.util.concurrent.CopyOnWriteArrayList

class VideoSurfaceHolder(@JvmField var surfaceTexture: SurfaceTexture?, @JvmField var surface: Surface?) {
    @JvmField val playerHolders = CopyOnWriteArrayList<PlayerHolder>()
}
