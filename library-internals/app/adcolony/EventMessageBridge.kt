/*
 * Lets page JavaScript turn on the host's event messaging, but only by passing the host's secret.
 */
package app.adcolony

import android.webkit.JavascriptInterface

class EventMessageBridge(val host: WebHost) : MessageBridge(host) {

    @JavascriptInterface
    fun enable_event_messaging(token: String?) {
        if (token == host.secret) {
            host.eventMessagingEnabled = true
        }
    }
}
