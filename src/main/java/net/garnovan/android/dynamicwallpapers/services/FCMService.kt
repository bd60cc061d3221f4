package net.garnovan.android.dynamicwallpapers.services

import android.util.Log
import b8.q_2
import b8.t_2
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data-only messages carry no notification, so one is rebuilt from the data bundle when it
        // qualifies.
        if (remoteMessage.notification == null) {
            val data = remoteMessage.bundle
            if (q_2.s(data)) {
                remoteMessage.notification = t_2(q_2(data))
            }
        }

        remoteMessage.notification?.let { notification ->
            Log.d(TAG, "FCM onMessageReceived: ${notification.b}")
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "FCM onNewToken: $token")
    }

    companion object {
        private const val TAG = "FCMService"
    }
}
