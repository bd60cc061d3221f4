/*
 * Exposes methods that a WebView page's JavaScript can call, each acting only when the given token
 * equals the host's secret. Pushed or dispatched message text goes to WebHost.handleMessages,
 * while pull_messages returns the host's queued messages and resets the queue.
 */
package app.adcolony

import android.webkit.JavascriptInterface
import json.JsonUtil

open class MessageBridge(val bridge: WebHost) {

    @JavascriptInterface
    fun enable_reverse_messaging(token: String?) {
        if (token == bridge.secret) {
            bridge.reverseMessagingEnabled = true
        }
    }

    @JavascriptInterface
    fun push_messages(messages: String?, token: String?) {
        if (token == bridge.secret) {
            WebHost.handleMessages(bridge, messages)
        }
    }

    @JavascriptInterface
    fun dispatch_messages(messages: String?, token: String?) {
        if (token == bridge.secret) {
            WebHost.handleMessages(bridge, messages)
        }
    }

    @JavascriptInterface
    fun pull_messages(token: String?): String {
        // An unmatched token, an empty queue or disabled messaging all return this empty JSON
        // array text.
        var ret = "[]"
        if (token == bridge.secret) {
            synchronized (bridge.lock) {
                // A non-empty queue is always drained, even when messages are disabled
                if (bridge.queue.size() > 0) {
                    if (bridge.enableMessages)
                        ret = bridge.queue.toString()

                    // Swapping in a new array while holding the lock keeps the read and the reset
                    // together.
                    bridge.queue = JsonUtil.newArray()
                }
            }
        }
        return ret
    }
}
