// Stand-in for material's date picker: parcels months, a validator and constraints.
package com.google.android.material.datepicker

import android.os.*
import app.parcel.ParcelCreator

data class Month(val year: Int, val month: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeInt(month)
    }
    companion object {
        @JvmField val CREATOR = ParcelCreator(23)
        /**
         * Kept as given; material sets them on a UTC calendar, so month 12 becomes January of the
         * next year.
         */
        fun create(year: Int, month: Int) = Month(year, month)
    }
}

data class DateValidatorPointForward(val point: Long) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(point)
    companion object { @JvmField val CREATOR = ParcelCreator(22) }
}

data class CalendarConstraints(
    val start: Month?, val end: Month?, val validator: DateValidatorPointForward?, val openAt: Month?, val firstDayOfWeek: Int,
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        for (v in arrayOf(start, end, openAt, validator)) dest.writeParcelable(v, flags)
        dest.writeInt(firstDayOfWeek)
    }
    companion object { @JvmField val CREATOR = ParcelCreator(21) }
}
