/*
 * Wraps a list of event objects, which may include nulls, so dispatchers can pass them as one
 * value.
 */
package app.load

class Events(@JvmField val items: List<Any?>)
