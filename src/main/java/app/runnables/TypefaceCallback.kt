/*
 * Callback interface that receives a Typeface once it has loaded.
 */
package app.runnables

import android.graphics.Typeface

fun interface TypefaceCallback {
    fun onTypefaceLoaded(typeface: Typeface)
}
