// Stand-in for the tab image loader: sets a loaded drawable as the tab's icon.
package com.swmansion.rnscreens.gamma.tabs.image

import android.graphics.drawable.Drawable
import com.swmansion.rnscreens.gamma.tabs.TabScreen

fun b(tabScreen: TabScreen, drawable: Drawable) {
    tabScreen.icon = drawable
}
