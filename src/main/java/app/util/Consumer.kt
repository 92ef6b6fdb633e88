/*
 * A one-method callback that takes a value; as a fun interface it can be written as a lambda.
 */
package app.util

fun interface Consumer<T> {
    fun accept(t: T)
}
