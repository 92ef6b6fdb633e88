// Stand-in for React Native's perf monitor overlay: keeps the tracing state it shows.
package com.facebook.react.devsupport.perfmonitor

import com.facebook.react.devsupport.interfaces.TracingState

class PerfMonitorOverlayManager {
    @JvmField var shownState: TracingState? = null

    companion object {
        fun b(manager: PerfMonitorOverlayManager, state: TracingState) {
            manager.shownState = state
        }
    }
}
