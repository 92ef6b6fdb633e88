// Stand-in for the community web view: keeps the message its bridge hands it.
package com.reactnativecommunity.webview

class RNCWebView {
    @JvmField var message: String? = null

    class RNCWebViewBridge(@JvmField val webView: RNCWebView) {
        companion object {
            fun a(bridge: RNCWebViewBridge, message: String) {
                bridge.webView.message = message
            }
        }
    }
}
