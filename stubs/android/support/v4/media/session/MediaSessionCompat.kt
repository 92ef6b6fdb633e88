// Stand-in for androidx.media: sets a bundle's class loader.
package android.support.v4.media.session

import android.os.Bundle

object MediaSessionCompat {
    /**
     * Needs a non-null bundle and returns it; the library method accepts null, skips it and
     * returns nothing.
     */
    fun ensureClassLoader(bundle: Bundle) = bundle.apply { classLoader = MediaSessionCompat::class.java.classLoader }
}
