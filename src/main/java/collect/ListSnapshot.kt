/*
 * A read-only list backed by its own copy of the source, so later changes to the source list do
 * not show through; asList returns the snapshot itself.
 */
package collect

interface ListSource {
    fun asList(): List<Any?>
}

// An unmodifiable copy of a list.
class ListSnapshot private constructor(private val items: List<Any?>) : AbstractList<Any?>(), ListSource {
    override val size: Int get() = items.size

    override fun get(index: Int): Any? = items[index]

    override fun asList(): List<Any?> = this

    fun iterate(): Iterator<Any?> = iterator()

    companion object {
        @JvmStatic
        fun copyOf(list: List<Any?>): ListSnapshot = ListSnapshot(ArrayList(list))
    }
}
