// Stand-in for React Native's scroll view: a deferred action that notes it ran.
package com.facebook.react.views.scroll

class a_2 : Runnable {
    @JvmField var ran = false

    override fun run() {
        ran = true
    }
}
