/*
 * Robolectric test that posts a TaskRunnable on an async main-looper handler and drains the looper
 * so it runs. It then writes a ParcelableCounterState with writeParcelable, rewinds the parcel and
 * reads the state back through its CREATOR, printing each result.
 */
package example

import android.os.Looper
import android.os.Parcel
import app.mainthread.HandlerFactory
import app.parcel.ParcelableCounterState
import app.runnables.TaskRunnable
import app.util.Consumer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A caller's part: posts a TaskRunnable on an async handler and reads a parcelable back through its CREATOR.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val handler = HandlerFactory.createAsyncHandler(Looper.getMainLooper())
        handler.post(TaskRunnable(Consumer<Any?> { println("TaskRunnable kind 1 received: $it") }, 1, "hello"))
        // idle() runs the messages now due on the main looper, so the task has run before the
        // parcel steps start.
        shadowOf(Looper.getMainLooper()).idle()

        val state = ParcelableCounterState()
        state.count = 3
        state.limit = 10
        state.enabled = true
        val parcel = Parcel.obtain()
        parcel.writeParcelable(state, 0)
        // Rewind first, because writing leaves the position at the end and reading starts from the
        // current position.
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<ParcelableCounterState>(ParcelableCounterState::class.java.classLoader)!!
        println("ParcelableCounterState read back: count=${back.count} limit=${back.limit} enabled=${back.enabled}")
        parcel.recycle()
    }
}
