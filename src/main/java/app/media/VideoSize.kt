/*
 * A video's width and height; two sizes are equal when both dimensions match.
 */
package app.media

data class VideoSize(@JvmField val width: Int, @JvmField val height: Int)
