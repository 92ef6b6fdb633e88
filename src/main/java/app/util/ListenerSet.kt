package app.util

import util.Platform
import java.util.concurrent.CopyOnWriteArrayList

class ListenerSet<T> {
    @JvmField val listeners = CopyOnWriteArrayList<T>()

    fun sendEvent(eventFlag: Int, event: Consumer<T>) {
        for (listener in listeners) event.accept(listener)
    }
}

object Util {
    @JvmField val sdkInt = Platform.sdkInt
}

object Assertions {
    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }
}
