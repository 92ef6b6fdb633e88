// Stand-in for androidx.swiperefreshlayout: parcels the layout's saved state.
package androidx.swiperefreshlayout.widget

import android.os.*
import android.view.AbsSavedState
import app.parcel.ParcelCreator

/**
 * Unlike the library class, a ViewGroup, this stub extends nothing.
 */
class SwipeRefreshLayout {
    class SavedState(parcel: Parcel) : AbsSavedState(parcel, SavedState::class.java.classLoader) {
        @JvmField val refreshing = parcel.readByte() != 0.toByte()
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeByte(if (refreshing) 1 else 0)
        }
        companion object { @JvmField val CREATOR = ParcelCreator(18) }
    }
}
