// Stand-in for React Native's headless JS tasks: a task's config and the context that runs tasks.
package com.facebook.react.jstasks

class HeadlessJsTaskConfig(@JvmField val taskKey: String, @JvmField val data: Any?)

class HeadlessJsTaskContext {
    @JvmField val tasks = HashMap<Int, HeadlessJsTaskConfig>()

    // Starts the task under a new id.
    fun startTask(config: HeadlessJsTaskConfig): Int {
        // React Native also runs the task's JavaScript.
        val id = tasks.size + 1
        tasks[id] = config
        return id
    }
}
