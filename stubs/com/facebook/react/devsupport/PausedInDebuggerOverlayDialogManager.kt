// Stand-in for React Native's paused-in-debugger overlay: keeps the message and listener it shows.
package com.facebook.react.devsupport

import com.facebook.react.devsupport.interfaces.DevSupportManager

class PausedInDebuggerOverlayDialogManager {
    @JvmField var message: String? = null
    @JvmField var listener: DevSupportManager.PausedInDebuggerOverlayCommandListener? = null

    companion object {
        @JvmStatic
        fun c(manager: PausedInDebuggerOverlayDialogManager, message: String,
              listener: DevSupportManager.PausedInDebuggerOverlayCommandListener) {
            manager.message = message
            manager.listener = listener
        }
    }
}
