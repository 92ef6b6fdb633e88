/*
 * Models a media session's core. A PlayerWrapper holds play-when-ready and the command codes the
 * player offers, and SessionCore owns it along with a legacy stub and a released flag. Media
 * button key-downs are mapped to play, pause or toggle on the wrapper, and the legacy stub runs
 * session tasks only for offered commands. LegacyKeyTask, KeyEventTask and SessionTasks are small
 * runnables and helpers that act on or report the wrapper's playWhenReady.
 */
package session

import android.media.session.MediaSessionManager
import android.view.KeyEvent

class ControllerInfo(@JvmField val remoteUserInfo: MediaSessionManager.RemoteUserInfo)

class SessionCallback

// The controller's side: told the player's state.
fun interface ControllerCallback {
    fun onPlayerStateChanged(playWhenReady: Boolean)
}

class PlayerWrapper(@JvmField var playWhenReady: Boolean, @JvmField val availableCommands: Set<Int>) {
    fun togglePlayPause() {
        // Flips the flag in place; no listener is told here.
        playWhenReady = !playWhenReady
    }
}

class SessionCore(@JvmField val playerWrapper: PlayerWrapper, @JvmField val mediaNotificationController: ControllerInfo?) {
    @JvmField
    val legacyStub = SessionLegacyStub(this)
    private var released = false

    fun isReleased(): Boolean = released

    fun release() {
        // Only sets the flag that isReleased reports.
        released = true
    }

    /**
     * Compares identity, not equality: an equal but distinct ControllerInfo does not match, and
     * with no notification controller the answer is always false.
     */
    fun isMediaNotificationController(controller: ControllerInfo): Boolean = controller === mediaNotificationController

    // Play/pause keys act on the player; returns whether the key was handled.
    fun dispatchMediaButtonEvent(keyEvent: KeyEvent, b1: Boolean, b2: Boolean): Boolean {
        // A key-up for the same button returns false, so one press acts only once.
        if (keyEvent.action != KeyEvent.ACTION_DOWN) return false
        when (keyEvent.keyCode) {
            // For example, with playWhenReady false, a play-pause key-down sets it to true and the
            // method returns true.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> playerWrapper.togglePlayPause()
            KeyEvent.KEYCODE_MEDIA_PLAY -> playerWrapper.playWhenReady = true
            KeyEvent.KEYCODE_MEDIA_PAUSE -> playerWrapper.playWhenReady = false
            else -> return false
        }
        return true
    }
}

class SessionLegacyStub(@JvmField val session: SessionCore) {
    // Runs the task only when the player offers the command.
    fun dispatchSessionTask(
        commandCode: Int,
        task: Runnable,
        remoteUserInfo: MediaSessionManager.RemoteUserInfo,
        flag: Boolean,
    ) {
        // A task for a command the player does not offer is dropped without notice; an offered one
        // runs at once on the calling thread.
        if (commandCode in session.playerWrapper.availableCommands) task.run()
    }
}

// Kind 1 toggles play/pause on the session's player.
class LegacyKeyTask(@JvmField val stub: SessionLegacyStub, @JvmField val kind: Int) : Runnable {
    override fun run() {
        // Other kinds do nothing.
        if (kind == 1) stub.session.playerWrapper.togglePlayPause()
    }
}

class KeyEventTask(@JvmField val session: SessionCore) {
    @JvmField
    var pendingTask: Runnable? = null
}

object SessionTasks {
    @JvmStatic
    fun notifyController(playerWrapper: PlayerWrapper, controllerCallback: ControllerCallback) =
        controllerCallback.onPlayerStateChanged(playerWrapper.playWhenReady)
}
