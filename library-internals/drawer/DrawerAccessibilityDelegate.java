/*
 * Supplies accessibility behavior in one of two modes fixed by the constructor. Built from a
 * DrawerLayout, it reports the layout class name, strips focus from the layout node and, when
 * DrawerLayout.G is false, builds the node from a platform-filled copy, listing and passing events
 * only for children DrawerLayout.i accepts. Built from another ViewInfo and a callback, it
 * forwards each call to that delegate when present and to the base class when not, then hands
 * filled node info to the callback. The payload holds a reusable Rect in the first mode and the
 * wrapped delegate in the second.
 */
package drawer;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.n_2;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.WeakHashMap;

import accessibility.NodeAction;
import accessibility.NodeInfo;

import common.Done;

import config.ConfigRepository;

import functions.BiCallback;

import app.support.u0_2;

import app.support.ViewInfo;

public final class DrawerAccessibilityDelegate extends ViewInfo {
    // 0: delegate of the drawer layout itself, 1: wraps another delegate and runs a callback
    public final int mode;
    /**
     * DrawerLayout in mode 0; the callback run after node info in mode 1.
     */
    public final Object owner;
    /**
     * Each method casts this by mode: a Rect in mode 0, the wrapped delegate, possibly null, in
     * mode 1.
     */
    public final Object payload;

    public DrawerAccessibilityDelegate(ViewInfo delegate, ConfigRepository _callback) {
        this.mode = 1;
        super();
        this.owner = _callback;
        this.payload = delegate;
    }

    public DrawerAccessibilityDelegate(DrawerLayout layout) {
        this.mode = 0;
        this.owner = layout;
        super();
        this.payload = new Rect();
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View drawerView, AccessibilityEvent event) {
        switch(this.mode) {
            case 0: {
                // Window-state-changed events are reported as handled without calling super, so no
                // default text is added to them.
                boolean handled;
                // TYPE_WINDOW_STATE_CHANGED
                if(event.getEventType() == 32) {
                    event.getText();
                    DrawerLayout layout = (DrawerLayout)this.owner;
                    View openDrawer = layout.f();
                    if(openDrawer != null) {
                        int drawerGravity = layout.h(openDrawer);
                        WeakHashMap views = u0_2.a;
                        Gravity.getAbsoluteGravity(drawerGravity, layout.getLayoutDirection());
                    }
                    handled = true;
                }
                else {
                    handled = super.dispatchPopulateAccessibilityEvent(drawerView, event);
                }
                return handled;
            }
        }
        // Mode 1 forwards to the wrapped delegate and uses the base class only when there is none.
        ViewInfo delegate = (ViewInfo)this.payload;
        return delegate == null ? super.dispatchPopulateAccessibilityEvent(drawerView, event) : delegate.dispatchPopulateAccessibilityEvent(drawerView, event);
    }

    @Override
    public final n_2 getAccessibilityNodeProvider(View host) {
        switch(this.mode) {
            case 0: {
                return super.getAccessibilityNodeProvider(host);
            }
        }
        // A wrapped delegate that returns a null provider also falls back to super.
        ViewInfo delegate = (ViewInfo)this.payload;
        if(delegate != null) {
            n_2 provider = delegate.getAccessibilityNodeProvider(host);
            if(provider != null) {
                return provider;
            }
        }
        return super.getAccessibilityNodeProvider(host);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        // result becomes Done.INSTANCE only after the wrapped delegate runs, so super runs exactly
        // when payload is null; the send and populate overrides repeat this pattern.
        Done result;
        switch(this.mode) {
            case 0: {
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                return;
            }
        }
        ViewInfo delegate = (ViewInfo)this.payload;
        if(delegate != null) {
            delegate.onInitializeAccessibilityEvent(host, event);
            result = Done.INSTANCE;
        }
        else {
            result = null;
        }
        if(result == null) {
            super.onInitializeAccessibilityEvent(host, event);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfo nodeInfo) {
        Done result;
        AccessibilityNodeInfo info = nodeInfo.info;
        View.AccessibilityDelegate platform = this.frameworkDelegate;
        switch(this.mode) {
            case 0: {
                // With G true the platform fills the real node directly and only the class and
                // focus changes below apply.
                if(DrawerLayout.G) {
                    platform.onInitializeAccessibilityNodeInfo(host, info);
                }
                else {
                    // Otherwise the platform fills a copy and only chosen properties move to the
                    // real node, so the copy's children never reach it; children come from the
                    // loop below instead.
                    AccessibilityNodeInfo copy = AccessibilityNodeInfo.obtain(info);
                    platform.onInitializeAccessibilityNodeInfo(host, copy);
                    // Source and parent are set as whole views, with the stored virtual ids reset
                    // to -1 to match.
                    nodeInfo.sourceVirtualId = -1;
                    info.setSource(host);
                    WeakHashMap views = u0_2.a;
                    ViewParent parent = host.getParentForAccessibility();
                    if(parent instanceof View) {
                        View parentView = (View)parent;
                        nodeInfo.parentVirtualId = -1;
                        info.setParent(parentView);
                    }
                    // The payload Rect is reused on every call to carry screen bounds from the
                    // copy without allocating.
                    Rect bounds = (Rect)this.payload;
                    copy.getBoundsInScreen(bounds);
                    info.setBoundsInScreen(bounds);
                    info.setVisibleToUser(copy.isVisibleToUser());
                    info.setPackageName(copy.getPackageName());
                    nodeInfo.setClassName(copy.getClassName());
                    info.setContentDescription(copy.getContentDescription());
                    info.setEnabled(copy.isEnabled());
                    info.setFocused(copy.isFocused());
                    info.setAccessibilityFocused(copy.isAccessibilityFocused());
                    info.setSelected(copy.isSelected());
                    nodeInfo.addAction(copy.getActions());
                    ViewGroup viewGroup = (ViewGroup)host;
                    int childCount = viewGroup.getChildCount();
                    // Only children for which DrawerLayout.i returns true become accessibility
                    // children; the rest stay out of the tree.
                    for(int i = 0; i < childCount; ++i) {
                        View childView = viewGroup.getChildAt(i);
                        if(DrawerLayout.i(childView)) {
                            info.addChild(childView);
                        }
                    }
                }
                // Applied in both branches: the node reports the DrawerLayout class name and
                // offers neither focus nor clear-focus actions.
                nodeInfo.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                info.setFocusable(false);
                info.setFocused(false);
                info.removeAction((AccessibilityNodeInfo.AccessibilityAction)NodeAction.FOCUS.action);
                info.removeAction((AccessibilityNodeInfo.AccessibilityAction)NodeAction.CLEAR_FOCUS.action);
                return;
            }
        }
        ViewInfo delegate = (ViewInfo)this.payload;
        if(delegate != null) {
            delegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            result = Done.INSTANCE;
        }
        else {
            result = null;
        }
        // The platform fills the node only if no wrapped delegate did; either way the owner
        // callback then receives host and nodeInfo and has the last word.
        if(result == null) {
            platform.onInitializeAccessibilityNodeInfo(host, info);
        }
        ((BiCallback)this.owner).invoke(host, nodeInfo);
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        Done result;
        switch(this.mode) {
            case 0: {
                super.onPopulateAccessibilityEvent(host, event);
                return;
            }
        }
        ViewInfo delegate = (ViewInfo)this.payload;
        if(delegate != null) {
            delegate.onPopulateAccessibilityEvent(host, event);
            result = Done.INSTANCE;
        }
        else {
            result = null;
        }
        if(result == null) {
            super.onPopulateAccessibilityEvent(host, event);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        switch(this.mode) {
            case 0: {
                // With G false, events from children that DrawerLayout.i rejects are dropped by
                // returning false; all others go through super.
                return !DrawerLayout.G && !DrawerLayout.i(child) ? false : super.onRequestSendAccessibilityEvent(host, child, event);
            }
        }
        ViewInfo delegate = (ViewInfo)this.payload;
        return delegate == null ? super.onRequestSendAccessibilityEvent(host, child, event) : delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public final boolean performAccessibilityAction(View v, int actionId, Bundle arguments) {
        switch(this.mode) {
            case 0: {
                return super.performAccessibilityAction(v, actionId, arguments);
            }
        }
        ViewInfo delegate = (ViewInfo)this.payload;
        return delegate == null ? super.performAccessibilityAction(v, actionId, arguments) : delegate.performAccessibilityAction(v, actionId, arguments);
    }

    @Override
    public final void sendAccessibilityEvent(View host, int eventType) {
        Done result;
        switch(this.mode) {
            case 0: {
                super.sendAccessibilityEvent(host, eventType);
                return;
            }
        }
        ViewInfo delegate = (ViewInfo)this.payload;
        if(delegate != null) {
            delegate.sendAccessibilityEvent(host, eventType);
            result = Done.INSTANCE;
        }
        else {
            result = null;
        }
        if(result == null) {
            super.sendAccessibilityEvent(host, eventType);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        Done result;
        switch(this.mode) {
            case 0: {
                super.sendAccessibilityEventUnchecked(host, event);
                return;
            }
        }
        ViewInfo delegate = (ViewInfo)this.payload;
        if(delegate != null) {
            delegate.sendAccessibilityEventUnchecked(host, event);
            result = Done.INSTANCE;
        }
        else {
            result = null;
        }
        if(result == null) {
            super.sendAccessibilityEventUnchecked(host, event);
        }
    }
}
