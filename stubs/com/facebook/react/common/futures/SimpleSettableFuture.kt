// Stand-in for React Native's SimpleSettableFuture: keeps the value or the exception set on it.
package com.facebook.react.common.futures

class SimpleSettableFuture<T> {
    @JvmField var result: T? = null
    @JvmField var exception: Exception? = null

    /**
     * React Native's throws when set twice.
     */
    fun set(value: T) {
        result = value
    }

    fun setException(e: Exception) {
        exception = e
    }
}
