/*
 * Pairs a Handler with an invokeImmediately flag.
 */
package app.mainthread

import android.os.Handler

class ChoreographerWrapper(@JvmField val handler: Handler, @JvmField val invokeImmediately: Boolean)
