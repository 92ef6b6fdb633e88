// Stand-in for React Native's message queue thread: runs a callable into a settable future.
package com.facebook.react.bridge.queue

import com.facebook.react.common.futures.SimpleSettableFuture
import java.util.concurrent.Callable

class MessageQueueThreadImpl {
    companion object {
        fun <T> a(future: SimpleSettableFuture<T>, callable: Callable<T>) {
            try {
                future.set(callable.call())
            } catch (e: Exception) {
                future.setException(e)
            }
        }
    }
}
