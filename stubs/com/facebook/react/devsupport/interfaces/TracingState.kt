// Stand-in for React Native's TracingState: the dev tools' tracing mode.
package com.facebook.react.devsupport.interfaces

enum class TracingState { DISABLED, ENABLED }
