// Stand-in for androidx.fragment: a special-effects controller's container and its animation info.
package androidx.fragment.app

import android.view.ViewGroup

class l_2(@JvmField val a: ViewGroup)

open class h {
    @JvmField var complete = false

    // Marks the animation's effect complete.
    fun a() {
        complete = true
    }
}

class g_2 : h()
