/*
 * Identifies a period by uid and ad group; as a data class it can serve as a map key.
 */
package source

// adGroupIndex -1: not an ad.
data class PeriodId(@JvmField val periodUid: Any, @JvmField val adGroupIndex: Int = -1) {
    /**
     * Any value other than -1, even another negative one, counts as an ad.
     */
    fun isAd() = adGroupIndex != -1
}
