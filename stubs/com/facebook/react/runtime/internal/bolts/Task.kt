// Stand-in for React Native's bolts tasks: a task's outcome, set through its completion source.
package com.facebook.react.runtime.internal.bolts

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException

class Task<T> {
    @JvmField var result: T? = null
    @JvmField var error: Exception? = null
    @JvmField var cancelled = false

    companion object {
        fun <T> b(callable: Callable<T>, source: TaskCompletionSource<T>) {
            try {
                source.setResult(callable.call())
            } catch (e: CancellationException) {
                source.setCancelled()
            } catch (e: Exception) {
                source.setError(e)
            }
        }
    }
}

class TaskCompletionSource<T> {
    @JvmField val task = Task<T>()

    fun setResult(value: T) {
        // Bolts throws if the task already finished; this just overwrites.
        task.result = value
    }

    fun setCancelled() {
        task.cancelled = true
    }

    fun setError(e: Exception) {
        task.error = e
    }
}
