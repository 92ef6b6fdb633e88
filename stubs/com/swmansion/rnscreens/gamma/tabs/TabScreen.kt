// Stand-in for a native tab screen: keeps its icon.
package com.swmansion.rnscreens.gamma.tabs

import android.graphics.drawable.Drawable

class TabScreen {
    @JvmField var icon: Drawable? = null
}
