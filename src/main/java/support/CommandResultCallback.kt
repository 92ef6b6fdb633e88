/*
 * Logs the outcome of a custom session command when kind is 4, using a SessionResult's code if the
 * value is one and the raw value otherwise.
 */
package support

import app.util.Consumer
import session.SessionResult
import util.Logger

// Kind 4 logs the custom action with the result code (or the failure) of its command.
class CommandResultCallback(@JvmField val action: String, @JvmField val kind: Int) : Consumer<Any?> {
    override fun accept(t: Any?) {
        if (kind == 4) {
            Logger.warn("CommandResult", "Custom command $action: result " + ((t as? SessionResult)?.resultCode ?: t))
        }
    }
}
