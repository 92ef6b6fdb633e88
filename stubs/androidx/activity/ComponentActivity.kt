// Stand-in for androidx.activity: an activity that keeps its listeners, and the back-press dispatcher.
package androidx.activity

import android.app.Activity
import android.window.OnBackInvokedDispatcher

open class ComponentActivity : Activity() {
    @JvmField val onPictureInPictureModeChangedListeners = ArrayList<Any>()
    @JvmField val onUserLeaveHintListeners = ArrayList<Runnable>()

    fun addObserverForBackInvoker(dispatcher: OnBackPressedDispatcher) {
        // Sets it at once; the library waits for ON_CREATE.
        dispatcher.setOnBackInvokedDispatcher(onBackInvokedDispatcher)
    }
}

class OnBackPressedDispatcher {
    @JvmField var invoker: OnBackInvokedDispatcher? = null

    fun setOnBackInvokedDispatcher(invoker: OnBackInvokedDispatcher) {
        this.invoker = invoker
    }
}
