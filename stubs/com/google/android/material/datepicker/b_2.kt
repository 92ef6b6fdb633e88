// Stand-in for material's date picker: parcels months, a validator and constraints.
package com.google.android.material.datepicker

import android.os.*
import app.parcel.ParcelCreator

data class n_2(val year: Int, val month: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeInt(month)
    }
    companion object {
        @JvmField val CREATOR = ParcelCreator(23)
        fun a(year: Int, month: Int) = n_2(year, month)
    }
}

data class d_2(val month: Long) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(month)
    companion object { @JvmField val CREATOR = ParcelCreator(22) }
}

data class b_2(val start: n_2?, val end: n_2?, val constraints: d_2?, val current: n_2?, val inputMode: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        for (v in arrayOf(start, end, current, constraints)) dest.writeParcelable(v, flags)
        dest.writeInt(inputMode)
    }
    companion object { @JvmField val CREATOR = ParcelCreator(21) }
}
