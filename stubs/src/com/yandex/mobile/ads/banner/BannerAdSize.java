// Stand-in for the Yandex Mobile Ads SDK (not available here), written for this project from the
// app's calls only; it shows no real ads.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {
    private BannerAdSize() {
    }

    public static BannerAdSize stickySize(Context context, int widthDp) {
        // widthDp and context are ignored here, while the SDK derives the banner's height from the
        // width.
        return new BannerAdSize();
    }
}
