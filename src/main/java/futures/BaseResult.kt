/*
 * A future built on a private CompletableFuture. complete, setException and cancel each record the
 * outcome in state and then complete the inner future, and only the first of them takes effect.
 * get, isDone and isCancelled read the inner future, and addListener runs a Runnable on the given
 * executor after any outcome. DirectExecutor runs work on the calling thread, and SettableResult
 * exposes complete as set.
 */
package futures

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

interface ResultFuture : Future<Any?> {
    fun addListener(listener: Runnable, executor: Executor)
}

fun interface ResultTransform {
    fun apply(value: Any?): Any?
}

class CancelledState(@JvmField val mayInterrupt: Boolean)

enum class DirectExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}

abstract class BaseResult : ResultFuture {
    private val future = CompletableFuture<Any?>()

    // Null while pending; then the value, the failure, or a CancelledState.
    @Volatile
    var state: Any? = null
        private set

    // The state is set before the future completes, so listeners already see it.
    @Synchronized
    private fun finish(outcome: Any?, action: () -> Boolean): Boolean {
        // Because this check runs under the lock, two racing calls cannot both write state; the
        // later one returns false and the first outcome stays.
        if (future.isDone) return false
        state = outcome
        return action()
    }

    fun complete(value: Any?): Boolean = finish(value) { future.complete(value) }

    fun setException(t: Throwable): Boolean = finish(t) { future.completeExceptionally(t) }

    /**
     * The flag is passed to the inner future and also recorded in the CancelledState.
     */
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean =
        finish(CancelledState(mayInterruptIfRunning)) { future.cancel(mayInterruptIfRunning) }

    override fun isCancelled(): Boolean = future.isCancelled

    override fun isDone(): Boolean = future.isDone

    /**
     * After a failure, get throws ExecutionException wrapping it; after cancel, it throws
     * CancellationException.
     */
    override fun get(): Any? = future.get()

    override fun get(timeout: Long, unit: TimeUnit): Any? = future.get(timeout, unit)

    override fun addListener(listener: Runnable, executor: Executor) {
        // The listener runs whether the future completed, failed or was cancelled. With
        // DirectExecutor it runs on the thread that finished the future, or at once on the calling
        // thread if the future is already done.
        future.whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}

class SettableResult : BaseResult() {
    fun set(value: Any?): Boolean = complete(value)
}
