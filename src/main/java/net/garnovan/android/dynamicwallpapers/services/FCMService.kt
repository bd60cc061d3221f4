package net.garnovan.android.dynamicwallpapers.services

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A data message marked as a notification (gcm.n.e=1) gets its notification from the
        // getter, which builds it from the message's data.
        remoteMessage.notification?.let { notification ->
            Log.d(TAG, "FCM onMessageReceived: ${notification.body}")
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "FCM onNewToken: $token")
    }

    companion object {
        private const val TAG = "FCMService"
    }
}
