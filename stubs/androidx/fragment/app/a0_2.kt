// Stand-in for androidx.fragment: parcels the fragment manager's saved state.
package androidx.fragment.app

import android.os.*
import app.parcel.ParcelCreator

class b_2(parcel: Parcel) : Parcelable {
    @JvmField val name = parcel.readString()
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
    companion object { @JvmField val CREATOR = ParcelCreator(13) }
}

class c_2(parcel: Parcel) : Parcelable {
    @JvmField val key = parcel.readString()
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(key)
    companion object { @JvmField val CREATOR = ParcelCreator(14) }
}

class e0_2(parcel: Parcel) : Parcelable {
    @JvmField val className = parcel.readString()
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(className)
    companion object { @JvmField val CREATOR = ParcelCreator(17) }
}

class V_2 : Parcelable {
    @JvmField var k: String? = null
    @JvmField var l = 0
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(k)
        dest.writeInt(l)
    }
    companion object { @JvmField val CREATOR = ParcelCreator(15) }
}

class a0_2 : Parcelable {
    @JvmField var k: ArrayList<String>? = null
    @JvmField var l: ArrayList<String>? = null
    @JvmField var m: Array<out Any>? = null
    @JvmField var n = 0
    @JvmField var o: String? = null
    @JvmField var p: ArrayList<String>? = null
    @JvmField var q: ArrayList<Any>? = null
    @JvmField var r: ArrayList<Any>? = null
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(k)
        dest.writeStringList(l)
        dest.writeTypedArray(m as Array<b_2>?, flags)
        dest.writeInt(n)
        dest.writeString(o)
        dest.writeStringList(p)
        dest.writeTypedList(q as List<c_2>?)
        dest.writeTypedList(r as List<V_2>?)
    }
    companion object { @JvmField val CREATOR = ParcelCreator(16) }
}
