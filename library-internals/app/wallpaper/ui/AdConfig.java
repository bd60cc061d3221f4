/*
 * Holds two static string keys, each computed once at class initialization by passing a fixed
 * literal through StringUtils.replace with ".", "_" and false.
 */
package app.wallpaper.ui;

import text.StringUtils;
import variant.AppVariant;

public abstract class AdConfig {
    static {
        // Makes sure AppVariant is initialized before the keys are built.
        AppVariant[] variants = AppVariant.values();
    }

    public static final String blacklistKey = StringUtils.replace("rc_ads_blacklist_net.garnovan.android.dynamicwallpapers_play_store", ".", "_", false);
    public static final String orderKey = StringUtils.replace("rc_ads_order_net.garnovan.android.dynamicwallpapers_play_store", ".", "_", false);
}
