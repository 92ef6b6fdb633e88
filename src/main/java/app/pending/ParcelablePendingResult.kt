/*
 * Writes a request id, a position, and an optional pending intent and result key, each field
 * behind its own header, with the whole body wrapped in one sized object header.
 */
package app.pending

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

// An object header (marker 20293), then a header (id | size << 16) per field.
class ParcelablePendingResult(val requestId: Int, val position: Int, val pendingIntent: PendingIntent?, val resultKey: String?) :
    Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.headed(20293) {
            // 4 shl 16 or 1 puts size 4 in the upper half and field id 1 in the lower half, giving
            // 262145, so a fixed-size int needs no back-patched length.
            writeInt(4 shl 16 or 1)
            writeInt(requestId)
            writeInt(4 shl 16 or 2)
            writeInt(position)
            // The pending intent and the key are left out entirely when null, so a reader must
            // accept them as missing.
            pendingIntent?.let { headed(3) { it.writeToParcel(out, flags) } }
            resultKey?.let { headed(4) { writeString(it) } }
        }
    }

    // Size bits all ones: the size follows, set after the body.
    private fun Parcel.headed(id: Int, body: Parcel.() -> Unit) {
        writeInt(-0x10000 or id)
        writeInt(0)
        val start = dataPosition()
        body()
        val end = dataPosition()
        // Rewinding to start - 4 overwrites the placeholder 0 with the body length, for example 12
        // for a 12-byte body. The position then returns to the end so writing continues after the
        // body.
        setDataPosition(start - 4)
        writeInt(end - start)
        setDataPosition(end)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(24) }
}
