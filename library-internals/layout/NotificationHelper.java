package layout;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.view.View;

/**
 * Static wrappers around Android framework calls. They create and look up notification channels
 * under fixed IDs, register broadcast receivers with a flags argument, and set single fields on
 * decode options, views and configurations. Each create method pairs with a get method that uses
 * the same channel ID string, so the two must be changed together.
 */
public abstract class NotificationHelper
{
    public static void noop()
    {
    }

    public static void hideBadge(NotificationChannel $this$badgeHiddenCompat)
    {
        $this$badgeHiddenCompat.setShowBadge(false);
    }

    /**
     * Only the importance comes from the caller; the channel ID and visible name are fixed.
     */
    public static NotificationChannel createOfflineNotificationChannel(int importance)
    {
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    /**
     * Returns null when no channel with this ID has been created on the manager.
     */
    public static NotificationChannel getOfflineNotificationChannel(NotificationManager $this$offlineNotificationChannelCompat)
    {
        return $this$offlineNotificationChannelCompat.getNotificationChannel("offline_notification_channel");
    }

    /**
     * Importance is fixed at 3 here, while createAvailabilityChannel fixes it at 4; the caller
     * chooses only the name.
     */
    public static NotificationChannel createFallbackNotificationChannel(String channelName)
    {
        return new NotificationChannel("fcm_fallback_notification_channel", channelName, 3);
    }

    public static NotificationChannel getFallbackNotificationChannel(NotificationManager $this$fallbackNotificationChannelCompat)
    {
        return $this$fallbackNotificationChannelCompat.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createAvailabilityChannel(String channelName)
    {
        return new NotificationChannel("com.google.android.gms.availability", channelName, 4);
    }

    public static NotificationChannel getAvailabilityNotificationChannel(NotificationManager $this$availabilityNotificationChannelCompat)
    {
        return $this$availabilityNotificationChannelCompat.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * With a null receiver nothing is registered. The call only returns the current sticky intent
     * that matches the filter, or null if there is none.
     */
    public static Intent registerReceiverSticky(Context $this$registerReceiverCompat, IntentFilter receiver)
    {
        return $this$registerReceiverCompat.registerReceiver(null, receiver, 4);
    }

    public static void registerReceiverExported(Context $this$registerReceiverCompat, BroadcastReceiver receiver, IntentFilter filter)
    {
        $this$registerReceiverCompat.registerReceiver(receiver, filter, 4);
    }

    /**
     * Flags come from the caller, unlike the two methods above, which always pass 4.
     */
    public static void registerReceiverWithFlags(Context $this$registerReceiverCompat, com.android.billingclient.api.g0_2 receiver, IntentFilter filter, int flags)
    {
        $this$registerReceiverCompat.registerReceiver(receiver, filter, flags);
    }

    /**
     * Adds a broadcast permission, so only senders holding it can deliver to this receiver. The
     * null scheduler means onReceive runs on the main thread.
     */
    public static void registerBillingReceiver(Context $this$registerReceiverCompat, com.android.billingclient.api.g0_2 receiver, IntentFilter filter, int flags)
    {
        $this$registerReceiverCompat.registerReceiver(receiver, filter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    /**
     * Only the option field is set; it affects later decodes that use these options.
     */
    public static void setPreferredColorSpace(BitmapFactory.Options $this$preferredColorSpaceCompat, ColorSpace preferredColorSpace)
    {
        $this$preferredColorSpaceCompat.inPreferredColorSpace = preferredColorSpace;
    }

    public static void disableFocusHighlight(View $this$defaultFocusHighlightCompatDisabled)
    {
        $this$defaultFocusHighlightCompatDisabled.setDefaultFocusHighlightEnabled(false);
    }

    /**
     * Overwrites the whole colorMode field instead of merging bits into it.
     */
    public static void setColorMode(Configuration $this$colorModeCompat, int colorMode)
    {
        $this$colorModeCompat.colorMode = colorMode;
    }
}
