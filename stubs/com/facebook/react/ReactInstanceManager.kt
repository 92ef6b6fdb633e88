// Stand-in for React Native: headless task service, instance manager and its listeners, a surface-sync callback.
package com.facebook.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext

open class HeadlessJsTaskService {
    @JvmField val activeTasks = HashSet<Int>()

    companion object {
        // Starts the task in the context and keeps its id as active.
        @JvmStatic
        fun a(context: HeadlessJsTaskContext, config: HeadlessJsTaskConfig, service: HeadlessJsTaskService) {
            service.activeTasks.add(context.startTask(config))
        }
    }
}

open class ReactInstanceEventListener {
    @JvmField var context: ReactContext? = null

    /**
     * Stores the context; in React Native this is an interface method with no body.
     */
    open fun onReactContextInitialized(context: ReactContext) {
        this.context = context
    }
}

class ReactInstanceManager {
    companion object {
        @JvmStatic
        fun f(manager: ReactInstanceManager, listeners: Array<ReactInstanceEventListener>, context: ReactApplicationContext) {
            for (listener in listeners) listener.onReactContextInitialized(context)
        }
    }
}

class c_2(@JvmField val kind: Int) : Runnable {
    override fun run() {}
}
