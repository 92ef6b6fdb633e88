/*
 * Receives DRM session errors, each tagged with a window index and an optional period id.
 */
package drm

import source.PeriodId

interface DrmEventListener {
    fun onDrmSessionManagerError(windowIndex: Int, periodId: PeriodId?, error: Exception)
}

class DrmEventSource(@JvmField val windowIndex: Int, @JvmField val periodId: PeriodId?)
