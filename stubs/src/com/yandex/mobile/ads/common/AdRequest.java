// Stand-in for the Yandex Mobile Ads SDK (not available here), written for this project from the
// app's calls only; it shows no real ads.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
