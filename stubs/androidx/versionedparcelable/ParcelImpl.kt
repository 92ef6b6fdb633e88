// Stand-in for androidx.versionedparcelable: parcels a versioned item as a Bundle.
package androidx.versionedparcelable

import android.os.*
import app.parcel.ParcelCreator

class ParcelImpl(parcel: Parcel) : Parcelable {
    /**
     * The library reads a VersionedParcelable instead.
     */
    @JvmField val item = parcel.readBundle(ParcelImpl::class.java.classLoader)
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeBundle(item)
    companion object { @JvmField val CREATOR = ParcelCreator(4) }
}
