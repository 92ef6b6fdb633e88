// Stand-in for a React Native text helper: makes a new surface sync group.
package com.facebook.react.views.text

import android.window.SurfaceSyncGroup

object a_2 {
    @JvmStatic
    fun c(): SurfaceSyncGroup = SurfaceSyncGroup("ReactSurfaceSync")
}
