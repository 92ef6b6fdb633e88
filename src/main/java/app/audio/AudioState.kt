/*
 * Holds one process-wide AudioManager reference, null until some code assigns it.
 */
package app.audio

import android.media.AudioManager

object AudioState {
    @JvmField var audioManager: AudioManager? = null
}
