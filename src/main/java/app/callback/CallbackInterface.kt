/*
 * Defines a Binder callback interface under a fixed descriptor, with a local Binder-backed
 * implementation, a proxy around a remote binder, and a Parcelable that carries either one across
 * a parcel as its binder.
 */
package app.callback

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

interface CallbackInterface : IInterface {
    companion object { const val DESCRIPTOR = "app.callback.CallbackInterface" }
}

open class CallbackBinderHolder : Binder(), CallbackInterface {
    /**
     * Registering under DESCRIPTOR lets queryLocalInterface with the same descriptor return this
     * object, rather than a proxy, within the same process.
     */
    init { attachInterface(this, CallbackInterface.DESCRIPTOR) }

    override fun asBinder(): IBinder = this
}

class CallbackProxy : CallbackInterface {
    /**
     * Must be set before asBinder is called; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var remote: IBinder

    override fun asBinder() = remote
}

class ParcelableCallbackHolder : Parcelable {
    var callback: CallbackInterface? = null

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only the binder crosses the parcel; a null callback writes a null binder.
        out.writeStrongBinder(callback?.asBinder())
    }

    companion object { @JvmField val CREATOR = ParcelCreator(6) }
}
