/*
 * Two parcelables around intents. One writes flags, a 1-or-0 presence marker and the intent when
 * present. The other writes an IntentSender, an optional fill-in intent and two flag ints.
 */
package app.result

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

class ParcelableIntentHolder(val intent: Intent?, val flags: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // this.flags is the held value; the bare name flags is the write-flags parameter that
        // shadows it.
        out.writeInt(this.flags)
        out.writeInt(if (intent == null) 0 else 1)
        intent?.writeToParcel(out, flags)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(19) }
}

class ParcelableSenderIntent(val sender: IntentSender, val fillIn: Intent?, val flags: Int, val extraFlags: Int) :
    Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(sender, flags)
        // writeParcelable writes a null fill-in intent as a null marker, so its place in the order
        // is kept.
        out.writeParcelable(fillIn, flags)
        out.writeInt(this.flags)
        out.writeInt(extraFlags)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(20) }
}
