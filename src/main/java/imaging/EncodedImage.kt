/*
 * Holds an image's encoded bytes; close only marks the image closed and keeps the bytes.
 */
package imaging

class EncodedImage(@JvmField val bytes: ByteArray) {
    @JvmField var closed = false

    fun close() {
        closed = true
    }
}
