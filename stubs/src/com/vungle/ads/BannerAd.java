// Stand-in for the Vungle (Liftoff Monetize) SDK (not available here), written for this project
// from the app's calls only; it shows no real ads.
package com.vungle.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A placeholder banner: loading always succeeds, and its view is a solid coloured view with the
 * word "Ad".
 */
public class BannerAd extends BaseAd {
    private final Context context;
    private View bannerView;

    /**
     * placementId and adSize are ignored here, unlike the real SDK.
     */
    public BannerAd(Context context, String placementId, BannerAdSize adSize) {
        this.context = context;
    }

    @Override
    public void load() {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        bannerView = view;
        loaded = true;
        if (getAdListener() != null) {
            getAdListener().onAdLoaded(this);
        }
    }

    public View getBannerView() {
        return bannerView;
    }

    public void finishAd() {
        bannerView = null;
        loaded = false;
    }
}
