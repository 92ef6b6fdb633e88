/*
 * Three parcelable states that each write their fields in a fixed order, with booleans as 1 or 0,
 * so a reader must take them back in the same order. ParcelableFlaggedState adds a flags array
 * after the counter fields. ParcelableListState carries two counted int arrays, three flags and a
 * list.
 */
package app.parcel

import android.os.Parcel
import android.os.Parcelable

open class ParcelableCounterState : Parcelable {
    var count = 0
    var limit = 0
    var enabled = false

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(count)
        out.writeInt(limit)
        out.writeInt(if (enabled) 1 else 0)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(0) }
}

class ParcelableFlaggedState : ParcelableCounterState() {
    var flags: IntArray? = null

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        val values = this.flags ?: IntArray(0)
        out.writeInt(values.size)
        // writeIntArray writes its own length first, so flags [7, 9] come out as 2, 2, 7, 9, while
        // a null or empty array comes out as just 0.
        if (values.isNotEmpty()) out.writeIntArray(values)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(1) }
}

class ParcelableListState : Parcelable {
    var count = 0
    var limit = 0
    var firstCount = 0
    var firstValues: IntArray? = null
    var secondCount = 0
    var secondValues: IntArray? = null
    var flagA = false
    var flagB = false
    var flagC = false
    var items: List<*>? = null

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(count)
        out.writeInt(limit)
        out.writeInt(firstCount)
        // The count field, not the array's size, decides whether the array is written, so each
        // count must be kept in step with its array.
        if (firstCount > 0) out.writeIntArray(firstValues)
        out.writeInt(secondCount)
        if (secondCount > 0) out.writeIntArray(secondValues)
        for (flag in arrayOf(flagA, flagB, flagC)) out.writeInt(if (flag) 1 else 0)
        // writeList tags each element with its type, and a null list is written as -1.
        out.writeList(items)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(2) }
}
