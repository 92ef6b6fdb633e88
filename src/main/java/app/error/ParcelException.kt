/*
 * A runtime exception whose message gets the parcel's current data position and size appended,
 * such as "pos=8 size=32".
 */
package app.error

import android.os.Parcel

class ParcelException(message: String, parcel: Parcel) :
    RuntimeException("$message Parcel: pos=${parcel.dataPosition()} size=${parcel.dataSize()}")
