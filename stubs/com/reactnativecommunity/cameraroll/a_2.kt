// Stand-in for a camera-roll helper: makes a new surface transaction.
package com.reactnativecommunity.cameraroll

import android.view.SurfaceControl

object a_2 {
    @JvmStatic
    fun g(): SurfaceControl.Transaction = SurfaceControl.Transaction()
}
