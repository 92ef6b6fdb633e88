/*
 * A parcelable set of display settings. writeToParcel emits every field in one fixed order: the
 * resource int, seven optional colors, alpha, a text, three numbers, two texts, another number,
 * then sizes, styles, visibility, locale and two flags. Nullable fields go through
 * writeSerializable, which writes a null marker for null, so each field keeps its slot.
 */
package app.settings

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator
import java.util.Locale

class ParcelableSettings(var resource: Int) : Parcelable {
    var colorA: Int? = null
    var colorB: Int? = null
    var colorC: Int? = null
    var colorD: Int? = null
    var colorE: Int? = null
    var colorF: Int? = null
    var colorG: Int? = null
    var alpha = 255
    var text: String? = null
    var numberA = -2
    var numberB = -2
    var numberC = -2
    var textA: String? = null
    var textB: String? = null
    var numberD = 0
    var sizeA: Int? = null
    var sizeB: Int? = null
    var sizeC: Int? = null
    var sizeD: Int? = null
    var sizeE: Int? = null
    var sizeF: Int? = null
    var sizeG: Int? = null
    var sizeH: Int? = null
    var styleA: Int? = null
    var styleB: Int? = null
    var visible: Boolean? = true
    var locale: Locale? = null
    var flagA: Boolean? = null
    var flagB: Int? = null

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(resource)
        // Boxed Ints, Booleans and Locale are all Serializable, so writeSerializable can write
        // each one; moving an entry within these lists changes the layout a reader expects.
        listOf(colorA, colorB, colorC, colorD, colorE, colorF, colorG).forEach(out::writeSerializable)
        out.writeInt(alpha)
        out.writeString(text)
        intArrayOf(numberA, numberB, numberC).forEach(out::writeInt)
        out.writeString(textA)
        out.writeString(textB)
        out.writeInt(numberD)
        listOf(sizeA, sizeB, sizeC, sizeD, sizeE, sizeF, sizeG, sizeH, styleA, styleB, visible, locale, flagA, flagB)
            .forEach(out::writeSerializable)
    }

    companion object { @JvmField val CREATOR = ParcelCreator(25) }
}
