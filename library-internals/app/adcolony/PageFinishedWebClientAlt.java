/*
 * Same page-finished hook as the other host-bound client but on AltWebClientBase: q on an n_2
 * built from the host and 18 runs before super.
 */
package app.adcolony;

import android.webkit.WebView;

public final class PageFinishedWebClientAlt extends AltWebClientBase {
    public final WebViewHost listener;

    public PageFinishedWebClientAlt(WebViewHost host) {
        super(host, 0);
        this.listener = host;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        new androidx.appcompat.widget.n_2(this.listener, 18).q();
        super.onPageFinished(view, url);
    }
}
