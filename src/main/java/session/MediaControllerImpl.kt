/*
 * Models a media controller talking to a session. Custom commands travel as CustomCommandCall
 * objects to a SessionStub, which returns a ResultFuture. A controller is connected while it holds
 * a stub. SessionCommand identifies a command by its code and custom action, and a command set is
 * a read-only snapshot, with EMPTY holding none. MediaControllerFacade ties the controller to the
 * looper it must be used from.
 */
package session

import android.os.Bundle
import android.os.Looper
import collect.ListSnapshot
import com.facebook.imagepipeline.nativecode.b_2
import futures.ResultFuture
import source.CustomCommandCall
import util.Checks

class SessionResult(@JvmField val resultCode: Int)

class ControllerProxy

class SessionCommand(
    @JvmField val commandCode: Int,
    @JvmField val customAction: String?,
    @JvmField val customExtras: Bundle,
) {
    /**
     * Custom commands carry code 0 and are told apart by their action string.
     */
    constructor(customAction: String, extras: Bundle) : this(0, customAction, extras)

    // Extras do not take part in equality.
    override fun equals(other: Any?): Boolean =
        other is SessionCommand && other.commandCode == commandCode && other.customAction == customAction

    /**
     * Matches equals by leaving extras out; a null action hashes as 0, and code 0 with action "x"
     * hashes to 120.
     */
    override fun hashCode(): Int = commandCode * 31 + customAction.hashCode()
}

class SessionCommandSet(@JvmField val commands: ListSnapshot) {
    companion object {
        @JvmField
        val EMPTY = SessionCommandSet(ListSnapshot.copyOf(emptyList()))
    }
}

// The connected session's side: answers a custom command.
fun interface SessionStub {
    fun onCustomCommand(command: SessionCommand): ResultFuture
}

// Connected while it holds the session's stub; sessionCommands are the commands the session offers.
class MediaControllerImpl(@JvmField val sessionStub: SessionStub?, @JvmField val sessionCommands: SessionCommandSet) {
    fun isConnected(): Boolean = sessionStub != null

    // Without a stub the call is not allowed: result code -4.
    fun dispatchRemoteCall(stub: SessionStub?, call: CustomCommandCall, flag: Boolean): ResultFuture =
        if (stub == null) b_2.n(SessionResult(-4)) else call.run(stub)
}

class MediaControllerFacade(@JvmField val applicationLooper: Looper, @JvmField val impl: MediaControllerImpl) {
    /**
     * Looper.myLooper is null on a thread with no looper, so such a thread never matches.
     */
    fun verifyApplicationThread() = Checks.checkState(Looper.myLooper() == applicationLooper)
}
