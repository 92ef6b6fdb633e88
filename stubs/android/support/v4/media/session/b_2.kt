// Stand-in for androidx.media: sets a bundle's class loader.
package android.support.v4.media.session

import android.os.Bundle

object b_2 {
    fun L(bundle: Bundle) = bundle.apply { classLoader = b_2::class.java.classLoader }
}
