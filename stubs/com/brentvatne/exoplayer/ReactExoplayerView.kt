// Stand-in for react-native-video: the player view, its picture-in-picture listeners and helper.
package com.brentvatne.exoplayer

import androidx.activity.ComponentActivity
import com.brentvatne.common.api.Source

class ReactExoplayerView {
    @JvmField var source: Source? = null

    companion object {
        @JvmStatic
        fun h(view: ReactExoplayerView, source: Source, view2: ReactExoplayerView) {
            view.source = source
        }
    }
}

class c_2

class d_2 : Runnable {
    override fun run() {}
}

object PictureInPictureUtil {
    // Detaches the player's listeners from the activity.
    @JvmStatic
    fun a(activity: ComponentActivity, c: c_2, d: d_2) {
        activity.onPictureInPictureModeChangedListeners.remove(c)
        activity.onUserLeaveHintListeners.remove(d)
    }
}
