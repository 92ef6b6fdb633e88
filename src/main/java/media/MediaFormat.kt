/*
 * Plain media format and timeline period values; a period is mutable so callers can refill one
 * object.
 */
package media

class MediaFormat(@JvmField val sampleMimeType: String?)

class TimelinePeriod(@JvmField var uid: Any? = null, @JvmField var positionInWindowUs: Long = 0L)
