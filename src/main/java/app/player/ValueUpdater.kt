/*
 * A function that maps one value, possibly null, to another.
 */
package app.player

fun interface ValueUpdater {
    fun apply(value: Any?): Any?
}
