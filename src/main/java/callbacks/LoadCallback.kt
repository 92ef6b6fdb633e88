/*
 * Stores whatever outcome arrives: onLoaded keeps the metadata and onFailed keeps the failure, and
 * neither clears the other.
 */
package callbacks

// Receives the outcome of an emoji metadata load: the loaded metadata or the failure.
open class LoadCallback {
    @JvmField var metadata: Any? = null
    @JvmField var failure: Throwable? = null

    open fun onLoaded(metadata: Any) {
        this.metadata = metadata
    }

    open fun onFailed(t: Throwable) {
        failure = t
    }
}
