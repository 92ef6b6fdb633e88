// Stand-in for the community camera-roll module's helper: makes a new surface transaction.
package com.reactnativecommunity.cameraroll

import android.view.SurfaceControl

object a_2 {
    @JvmStatic
    fun g(): SurfaceControl.Transaction = SurfaceControl.Transaction()
}
