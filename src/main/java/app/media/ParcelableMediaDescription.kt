/*
 * Parcelable media-item types: two saved-state classes with no fields of their own, and a
 * description that is written in the platform MediaDescription layout. On every write,
 * ParcelableMediaDescription builds a fresh platform MediaDescription from its eight fields and
 * lets that object write itself, so a platform reader can read the result. A helper object sets a
 * bundle's class loader before the bundle's contents are read.
 */
package app.media

import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import app.parcel.ParcelCreator

class ParcelableMediaItemState : AbsSavedState {
    constructor(superState: Parcelable) : super(superState)
    constructor(parcel: Parcel) : super(parcel, ParcelableMediaItemState::class.java.classLoader)

    companion object { @JvmField val CREATOR = ParcelCreator(28) }
}

class ParcelableFallback : AbsSavedState {
    constructor(superState: Parcelable) : super(superState)
    constructor(parcel: Parcel) : super(parcel, ParcelableFallback::class.java.classLoader)

    // Any kind the creator does not name
    companion object { @JvmField val CREATOR = ParcelCreator(-1) }
}

class ParcelableMediaDescription(
    val mediaId: String?, val title: CharSequence?, val subtitle: CharSequence?, val description: CharSequence?,
    val iconBitmap: Bitmap?, val iconUri: Uri?, val extras: Bundle?, val mediaUri: Uri?,
) : Parcelable {
    var platformDescription: MediaDescription? = null

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Null fields are passed to the builder unchanged.
        MediaDescription.Builder().setMediaId(mediaId).setTitle(title).setSubtitle(subtitle).setDescription(description)
            .setIconBitmap(iconBitmap).setIconUri(iconUri).setExtras(extras).setMediaUri(mediaUri).build()
            .writeToParcel(out, flags)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(27) }
}

object MediaDescriptionHelper {
    fun unparcel(bundle: Bundle) {
        // With this class's loader set, classes of this app stored in the bundle can be found when
        // the bundle is unparcelled.
        bundle.classLoader = javaClass.classLoader
    }
}
