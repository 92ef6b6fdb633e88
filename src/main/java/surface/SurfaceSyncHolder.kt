/*
 * Holds one SurfaceSyncGroup, null until a caller stores one.
 */
package surface

import android.window.SurfaceSyncGroup

class SurfaceSyncHolder {
    @JvmField var syncGroup: SurfaceSyncGroup? = null
}
