/*
 * Checks that a handler from createAsyncHandler marks its messages asynchronous and runs them on
 * the looper it was given. The main looper is idled by hand because Robolectric's paused looper
 * runs nothing queued until told to.
 */
package app.mainthread

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandlerFactoryTest {
    @Test
    fun asyncHandlerSendsAsynchronousMessagesOnItsLooper() {
        val handler = HandlerFactory.createAsyncHandler(Looper.getMainLooper())
        var ranOn: Looper? = null
        val message = Message.obtain(handler) { ranOn = Looper.myLooper() }
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), ranOn)
    }
}
