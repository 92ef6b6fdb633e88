package app.futures

import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class Cancellation(@JvmField val interrupt: Boolean)

open class BaseFuture<V> : Future<V> {
    private val future = CompletableFuture<V>()

    // Null while pending; then the value, the failure, or a Cancellation.
    @Volatile
    var value: Any? = null
        private set

    @Synchronized
    private fun finish(outcome: Any?, action: () -> Boolean): Boolean {
        if (future.isDone) return false
        value = outcome
        return action()
    }

    fun set(v: V): Boolean = finish(v) { future.complete(v) }

    fun setException(t: Throwable): Boolean = finish(t) { future.completeExceptionally(t) }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean =
        finish(Cancellation(mayInterruptIfRunning)) { future.cancel(mayInterruptIfRunning) }

    override fun isCancelled(): Boolean = future.isCancelled

    override fun isDone(): Boolean = future.isDone

    override fun get(): V = future.get()

    override fun get(timeout: Long, unit: TimeUnit): V = future.get(timeout, unit)
}

// A future that completes with the callable's result or failure when run.
class ListenableTask<V>(private val callable: Callable<V>) : BaseFuture<V>(), Runnable {
    override fun run() {
        if (isDone) return
        try {
            set(callable.call())
        } catch (t: Throwable) {
            setException(t)
        }
    }
}

class TaskFuture<V>(callable: Callable<V>) : FutureTask<V>(callable)
