/*
 * Small holders that link media-source pieces: one keeps a DRM listener, and the others keep a
 * MediaSourceList, an analytics collector or a decoder name.
 */
package player

import analytics.AnalyticsCollector
import drm.DrmEventListener

class MediaSourceList(@JvmField val analyticsListener: DrmEventListener)

class DrmErrorRelay(@JvmField val owner: MediaSourceList)

class QueueUpdater(@JvmField val collector: AnalyticsCollector)

class DecoderReuseInfo(@JvmField val decoderName: String)
