/*
 * Writes each image's bytes to a file, named by its cache key, inside the folder, and keeps a map
 * of staged images keyed by cache key.
 */
package cache

import cachekey.CacheKey
import imaging.EncodedImage
import java.io.File

// Writes images to the cache folder; the tracker holds images staged until they are written.
class CacheWriter(@JvmField val folder: File, @JvmField val tracker: StagingArea) {
    fun write(key: CacheKey, image: EncodedImage?) {
        // An existing file of that name is replaced; a null image throws NullPointerException
        // before anything is written.
        File(folder, key.key).writeBytes(image!!.bytes)
    }
}

class StagingArea {
    @JvmField val staged = HashMap<CacheKey, EncodedImage>()

    // Drops the entry only while it still holds this image.
    fun onWritten(key: CacheKey, image: EncodedImage) {
        // EncodedImage compares by identity, so if the key was restaged with a newer image,
        // removing with the old image leaves the newer entry in place.
        staged.remove(key, image)
    }
}
