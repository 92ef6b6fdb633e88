// Stand-in for androidx.appcompat: parcels two widgets' saved states.
package androidx.appcompat.widget

import android.os.*
import android.view.AbsSavedState
import app.parcel.ParcelCreator

class l_2 : Parcelable {
    @JvmField var k = 0
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(k)
    companion object { @JvmField val CREATOR = ParcelCreator(11) }
}

class W_2(parcel: Parcel) : AbsSavedState(parcel, W_2::class.java.classLoader) {
    @JvmField var k = false
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte(if (k) 1 else 0)
    }
    companion object { @JvmField val CREATOR = ParcelCreator(12) }
}
