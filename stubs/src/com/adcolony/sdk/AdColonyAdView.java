// Stand-in for the AdColony SDK (not available here), written for this project from the app's
// calls only; it shows no real ads.
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A placeholder banner: a solid coloured view with the word "Ad".
 */
public class AdColonyAdView extends TextView {
    AdColonyAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Destroys nothing here, unlike the real ad view.
     */
    public boolean destroy() {
        return true;
    }
}
