/*
 * Sends each Events value to every registered consumer. The copy-on-write list lets consumers be
 * added or removed during a dispatch without affecting the pass already under way.
 */
package app.source

import app.load.Events
import app.util.Consumer
import java.util.concurrent.CopyOnWriteArrayList

class EventDispatcher {
    @JvmField val listeners = CopyOnWriteArrayList<Consumer<in Events>>()

    fun dispatchEvent(events: Events) {
        for (listener in listeners) listener.accept(events)
    }
}
