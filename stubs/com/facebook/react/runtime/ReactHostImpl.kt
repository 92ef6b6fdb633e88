// Stand-in for React Native's ReactHostImpl: keeps the finished task it handled.
package com.facebook.react.runtime

import com.facebook.react.runtime.internal.bolts.Task

class ReactHostImpl {
    @JvmField var handledTask: Task<*>? = null

    companion object {
        fun N(host: ReactHostImpl, task: Task<*>) {
            host.handledTask = task
        }
    }
}
