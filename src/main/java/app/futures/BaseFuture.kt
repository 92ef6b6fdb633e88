/*
 * Builds task futures on BaseResult: ListenableTask runs its callable and stores either the result
 * or the thrown failure, and TaskFuture is a plain FutureTask.
 */
package app.futures

import futures.BaseResult
import futures.CancelledState
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

typealias Cancellation = CancelledState

// A result future seen through value: null while pending, then the result, the failure, or a Cancellation.
open class BaseFuture<V> : BaseResult() {
    val value: Any? get() = state
}

// A future that completes with the callable's result or failure when run.
class ListenableTask<V>(private val callable: Callable<V>) : BaseFuture<V>(), Runnable {
    override fun run() {
        // A task that was completed or cancelled before it runs never calls the callable.
        if (isDone) return
        try {
            complete(callable.call())
        } catch (t: Throwable) {
            // Any Throwable, errors included, becomes the failure.
            setException(t)
        }
    }
}

class TaskFuture<V>(callable: Callable<V>) : FutureTask<V>(callable)
