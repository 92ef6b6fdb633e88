// Stand-in for React Native's DevSupportManager: the overlay's command listener.
package com.facebook.react.devsupport.interfaces

interface DevSupportManager {
    fun interface PausedInDebuggerOverlayCommandListener {
        fun onResume()
    }
}
