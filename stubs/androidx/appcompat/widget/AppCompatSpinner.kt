// Stand-in for androidx.appcompat: parcels two widgets' saved states.
package androidx.appcompat.widget

import android.os.*
import android.view.AbsSavedState
import app.parcel.ParcelCreator

class ActionMenuPresenter {
    class SavedState : Parcelable {
        @JvmField var openSubMenuId = 0
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(openSubMenuId)
        companion object { @JvmField val CREATOR = ParcelCreator(11) }
    }
}

class AppCompatSpinner {
    class SavedState(parcel: Parcel) : AbsSavedState(parcel, SavedState::class.java.classLoader) {
        /**
         * Never read from the parcel; the library's parcel constructor reads this byte back.
         */
        @JvmField var showDropdown = false
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeByte(if (showDropdown) 1 else 0)
        }
        companion object { @JvmField val CREATOR = ParcelCreator(12) }
    }
}
