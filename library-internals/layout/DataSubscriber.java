/*
 * Listens for value changes that carry a Long or null, and holds a RuntimeEventHandler as its
 * delegate.
 */
package layout;

import handler.EventHandler;
import observe.BannerLoader;
import observe.ValueListener;
import runtime.RuntimeEventHandler;

public final class DataSubscriber implements ValueListener {

    public final EventHandler delegate;

    public DataSubscriber(RuntimeEventHandler delegate) {
        this.delegate = delegate;
    }
    @Override
    public void onValueChanged(Object o) {
        // A value of any other type throws a ClassCastException here. A null value skips the
        // block.
        Long l = (Long) o;
        if (l != null) {
            l.longValue();
            l.longValue();
            delegate.getClass();
        }
    }

    @Override
    public void attach(BannerLoader bannerLoader) {
        ((RuntimeEventHandler) delegate).getClass();
    }
}
