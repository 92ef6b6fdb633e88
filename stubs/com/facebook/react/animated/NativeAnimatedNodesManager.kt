// Stand-in for React Native's native animated nodes manager: keeps the event it handled.
package com.facebook.react.animated

import com.facebook.react.uimanager.events.Event

class NativeAnimatedNodesManager {
    @JvmField var handledEvent: Event<*>? = null

    companion object {
        fun a(manager: NativeAnimatedNodesManager, event: Event<*>) {
            manager.handledEvent = event
        }
    }
}
