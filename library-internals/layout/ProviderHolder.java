/*
 * Records a list position together with a LinkUtils and the banner loader, kept as a
 * BooleanCallback.
 */
package layout;

import callbacks.BooleanCallback;
import components.Holder;
import host.Controller;
import observe.BannerLoader;
import views.ViewScope;

public final class ProviderHolder implements Holder {

    public final int position;
    public final LinkUtils linkUtils;
    public final BooleanCallback callback;

    public ProviderHolder(LinkUtils linkUtils, Controller controller, ViewScope scope, BannerLoader bannerLoader, int position) {
        this.position = position;
        this.linkUtils = linkUtils;
        // The banner loader is stored under its BooleanCallback type, so it must implement that
        // interface.
        this.callback = bannerLoader;
    }
}
