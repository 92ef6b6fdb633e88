/*
 * Saved view state that writes its superstate followed by one int index, which is 0 unless set.
 */
package app.index

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import app.parcel.ParcelCreator

class ParcelableIndexed : AbsSavedState {
    var index = 0

    constructor(superState: Parcelable) : super(superState)
    constructor(parcel: Parcel) : super(parcel, ParcelableIndexed::class.java.classLoader)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // The index comes after the superstate, so a reader must take the superstate first.
        out.writeInt(index)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(5) }
}
