// Stand-in for React Native's UI event: a named event.
package com.facebook.react.uimanager.events

open class Event<T>(@JvmField val eventName: String)
