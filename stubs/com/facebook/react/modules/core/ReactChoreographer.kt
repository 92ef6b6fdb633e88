// Stand-in for React Native's ReactChoreographer: keeps the choreographer its provider gives.
package com.facebook.react.modules.core

import android.view.Choreographer
import com.facebook.react.internal.ChoreographerProvider

class ReactChoreographer {
    @JvmField var choreographer: Choreographer? = null

    companion object {
        fun c(choreographer: ReactChoreographer, provider: ChoreographerProvider) {
            choreographer.choreographer = provider.getChoreographer()
        }
    }
}
