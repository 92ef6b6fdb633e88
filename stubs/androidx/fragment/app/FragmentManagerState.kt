// Stand-in for androidx.fragment: parcels the fragment manager's saved state.
package androidx.fragment.app

import android.os.*
import app.parcel.ParcelCreator

class BackStackRecordState(parcel: Parcel) : Parcelable {
    @JvmField val name = parcel.readString()
    override fun describeContents() = 0
    /**
     * Writes only the name; the library's record state also writes its ops, fragment ids,
     * transition and other fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
    companion object { @JvmField val CREATOR = ParcelCreator(13) }
}

class BackStackState(parcel: Parcel) : Parcelable {
    @JvmField val key = parcel.readString()
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(key)
    companion object { @JvmField val CREATOR = ParcelCreator(14) }
}

class FragmentState(parcel: Parcel) : Parcelable {
    @JvmField val className = parcel.readString()
    override fun describeContents() = 0
    /**
     * Writes only the class name; the library also writes the fragment's who, id, tag and flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(className)
    companion object { @JvmField val CREATOR = ParcelCreator(17) }
}

class FragmentManager {
    class LaunchedFragmentInfo : Parcelable {
        @JvmField var who: String? = null
        @JvmField var requestCode = 0
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(who)
            dest.writeInt(requestCode)
        }
        companion object { @JvmField val CREATOR = ParcelCreator(15) }
    }
}

class FragmentManagerState : Parcelable {
    @JvmField var active: ArrayList<String>? = null
    @JvmField var added: ArrayList<String>? = null
    @JvmField var backStack: Array<out Any>? = null
    @JvmField var backStackIndex = 0
    @JvmField var primaryNavActiveWho: String? = null
    @JvmField var backStackStateKeys: ArrayList<String>? = null
    @JvmField var backStackStates: ArrayList<Any>? = null
    @JvmField var launchedFragments: ArrayList<Any>? = null
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(active)
        dest.writeStringList(added)
        dest.writeTypedArray(backStack as Array<BackStackRecordState>?, flags)
        dest.writeInt(backStackIndex)
        dest.writeString(primaryNavActiveWho)
        dest.writeStringList(backStackStateKeys)
        dest.writeTypedList(backStackStates as List<BackStackState>?)
        dest.writeTypedList(launchedFragments as List<FragmentManager.LaunchedFragmentInfo>?)
    }
    companion object { @JvmField val CREATOR = ParcelCreator(16) }
}
