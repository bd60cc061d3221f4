/*
 * Web client bound to a WebViewHost that, once a page finishes, builds an n_2 from the host and 18
 * and calls q before the base handling.
 */
package app.adcolony;

import android.webkit.WebView;

public final class PageFinishedWebClient extends WebClientBase {
    public final WebViewHost listener;

    public PageFinishedWebClient(WebViewHost host) {
        super(host, 0);
        this.listener = host;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        new androidx.appcompat.widget.n_2(this.listener, 18).q();
        super.onPageFinished(view, url);
    }
}
