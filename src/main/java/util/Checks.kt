/*
 * Throws a bare IllegalStateException on a false condition, and logs warnings through Android's
 * Log.
 */
package util

import android.util.Log

object Checks {
    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}

object Logger {
    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
