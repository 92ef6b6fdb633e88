/*
 * A parcelable that writes an int id and then an optional Parcelable tag. writeParcelable records
 * the tag's class name, so the id can be followed by a null tag or by any Parcelable type.
 */
package app.tag

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

class ParcelableTaggedItem : Parcelable {
    var id = 0
    var tag: Parcelable? = null

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeParcelable(tag, flags)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(3) }
}
