/*
 * Starts FCMService under Robolectric and sends it a notification message, a data-only message and
 * a new token. It then checks that the FCMService log tag holds exactly two lines: the
 * notification body and the token. The data-only message must log nothing under that tag.
 */
package net.garnovan.android.dynamicwallpapers

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import net.garnovan.android.dynamicwallpapers.services.FCMService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FcmTest {

    @Test
    fun logsANotificationMessageAndANewToken() {
        val service = Robolectric.setupService(FCMService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "New wallpapers")
        }))
        // This Bundle carries only a "body" key, so the message has no notification part.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("body", "data only") }))
        service.onNewToken("token-1")
        val logged = ShadowLog.getLogsForTag("FCMService").map { it.msg }
        assertEquals(listOf("FCM onMessageReceived: New wallpapers", "FCM onNewToken: token-1"), logged)
    }
}
