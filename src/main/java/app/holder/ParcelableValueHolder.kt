/*
 * Saved view state that writes its superstate and then a nullable Int.
 */
package app.holder

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import app.parcel.ParcelCreator

class ParcelableValueHolder : AbsSavedState {
    var value: Int? = null

    constructor(superState: Parcelable) : super(superState)
    constructor(parcel: Parcel) : super(parcel, ParcelableValueHolder::class.java.classLoader)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // writeValue writes a type tag before the value, so a null value still takes a place in
        // the parcel as a null tag.
        out.writeValue(value)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(26) }
}
