/*
 * Carries a command from a controller; when run against a session stub, it asks that stub to
 * handle the command and returns the stub's result future.
 */
package source

import futures.ResultFuture
import session.MediaControllerImpl
import session.SessionCommand
import session.SessionStub

// Sends the controller's custom command to the session's stub.
class CustomCommandCall(@JvmField val impl: MediaControllerImpl, @JvmField val command: SessionCommand) {
    fun run(stub: SessionStub): ResultFuture = stub.onCustomCommand(command)
}
