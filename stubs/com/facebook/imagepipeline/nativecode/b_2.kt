// Stand-in for React Native's shrunk image-pipeline helper object: future and parcel-field helpers.
package com.facebook.imagepipeline.nativecode

import android.os.Parcel
import app.error.ParcelException
import futures.ResultFuture
import futures.SettableResult
import java.util.concurrent.Future

object b_2 {
    // The value of a done future; throws as Future.get does.
    @JvmStatic
    fun i(future: Future<*>): Any? = future.get()

    @JvmStatic
    fun n(value: Any?): ResultFuture = SettableResult().also { it.set(value) }

    // A field's size: the high 16 bits of its header, or the next int when they are all ones.
    @JvmStatic
    fun s(parcel: Parcel, header: Int): Int =
        if ((header and -0x10000) != -0x10000) header ushr 16 else parcel.readInt()

    @JvmStatic
    fun z(parcel: Parcel, header: Int, size: Int) {
        val actual = s(parcel, header)
        if (actual != size) {
            throw ParcelException("Expected size $size got $actual (0x${Integer.toHexString(actual)})", parcel)
        }
    }
}
