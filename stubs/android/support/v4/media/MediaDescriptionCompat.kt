// Stand-in for androidx.media: parcels media descriptions, items, metadata and ratings.
package android.support.v4.media

import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.*
import app.parcel.ParcelCreator

class MediaDescriptionCompat(
    val mediaId: String?, title: CharSequence?, subtitle: CharSequence?, description: CharSequence?,
    iconBitmap: Bitmap?, iconUri: Uri?, val extras: Bundle?, val mediaUri: Uri?,
) : Parcelable {
    /**
     * Built eagerly from every argument. The library instead keeps title, subtitle, description
     * and icons in their own fields with getters, and builds the platform description only when it
     * is asked for.
     */
    @JvmField var platformDescription: MediaDescription = MediaDescription.Builder().setMediaId(mediaId).setTitle(title)
        .setSubtitle(subtitle).setDescription(description).setIconBitmap(iconBitmap).setIconUri(iconUri)
        .setExtras(extras).setMediaUri(mediaUri).build()
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = platformDescription.writeToParcel(dest, flags)
    companion object { @JvmField val CREATOR = ParcelCreator(8) }
}

class MediaBrowserCompat {
    class MediaItem(val flags: Int, val description: MediaDescriptionCompat) : Parcelable {
        constructor(parcel: Parcel) : this(parcel.readInt(), MediaDescriptionCompat.CREATOR.createFromParcel(parcel) as MediaDescriptionCompat)
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(this.flags)
            description.writeToParcel(dest, flags)
        }
        companion object { @JvmField val CREATOR = ParcelCreator(7) }
    }
}

class MediaMetadataCompat(parcel: Parcel) : Parcelable {
    @JvmField val bundle = parcel.readBundle(MediaMetadataCompat::class.java.classLoader)
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeBundle(bundle)
    companion object { @JvmField val CREATOR = ParcelCreator(9) }
}

data class RatingCompat(val type: Int, val value: Float) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeFloat(value)
    }
    companion object { @JvmField val CREATOR = ParcelCreator(10) }
}
