/*
 * Meant to be added as a future's listener. When run, it reads the future and passes the outcome
 * to a Consumer, so on failure the consumer receives a Throwable in place of a value.
 */
package futures

import app.util.Consumer
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

// A listener for a done future. Kind 0 hands the future's value (or its failure) to the callback.
class CallbackListener(
    @JvmField val future: Future<*>,
    @JvmField val kind: Int,
    @JvmField val callback: Consumer<Any?>,
) : Runnable {
    override fun run() {
        if (kind != 0) return
        val value = try {
            // get blocks if the future is not yet done.
            future.get()
        } catch (e: ExecutionException) {
            // An ExecutionException is unwrapped to the failure that caused it; any other
            // exception from get, such as a cancellation or an interrupt, is passed on as is.
            e.cause ?: e
        } catch (e: Exception) {
            e
        }
        callback.accept(value)
    }
}
