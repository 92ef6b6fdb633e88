/*
 * Keeps listeners in a copy-on-write list and applies one Consumer to each in insertion order;
 * Assertions throws IllegalArgumentException when a condition is false.
 */
package app.util

import java.util.concurrent.CopyOnWriteArrayList

class ListenerSet<T> {
    @JvmField val listeners = CopyOnWriteArrayList<T>()

    fun sendEvent(eventFlag: Int, event: Consumer<T>) {
        for (listener in listeners) event.accept(listener)
    }
}

object Assertions {
    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }
}
