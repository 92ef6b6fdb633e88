// Stand-in for androidx.fragment: a special-effects controller's container and its animation info.
package androidx.fragment.app

import android.view.ViewGroup

class SpecialEffectsController(@JvmField val container: ViewGroup)

open class SpecialEffectsInfo {
    @JvmField var complete = false

    fun completeSpecialEffect() {
        // Unlike the library, completes no operation.
        complete = true
    }
}

class AnimationInfo : SpecialEffectsInfo()
