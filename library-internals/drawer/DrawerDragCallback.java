/*
 * Drives dragging of drawer children inside a DrawerLayout for one edge value, deciding which
 * views may be captured, how far they move and where they settle. Horizontal positions are clamped
 * to the slide range and turned into an on-screen fraction passed to DrawerLayout.p; vertical
 * position never changes. dragHelper is used without null checks, so it must be assigned before
 * any drag callback arrives.
 */
package drawer;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import callback.DragCallback;

import dragging.DragHelper;

import tasks.DispatchRunnable;

public final class DrawerDragCallback extends DragCallback {
    public final int edgeGravity;
    public DragHelper dragHelper;
    public final DrawerLayout drawer;
    public final DispatchRunnable peekRunnable;

    public DrawerDragCallback(DrawerLayout drawerLayout, int gravity) {
        this.peekRunnable = new DispatchRunnable(this, 8);
        this.drawer = drawerLayout;
        this.edgeGravity = gravity;
    }

    /**
     * Capture needs all three: l accepts the view, a matches it to this callback's edge value, and
     * g returns 0.
     */
    @Override
    public final boolean tryCaptureView(View v, int pointerId) {
        DrawerLayout layout = this.drawer;
        return DrawerLayout.l(v) && layout.a(v, this.edgeGravity) && layout.g(v) == 0;
    }

    @Override
    public final int getViewHorizontalDragRange(View v) {
        return DrawerLayout.l(v) ? v.getWidth() : 0;
    }

    @Override
    public final void onEdgeDragStarted(int state, int pointerId) {
        View anchoredDrawer;
        DrawerLayout layout = this.drawer;
        if((state & 1) == 1) {
            anchoredDrawer = layout.d(3);
        }
        else {
            anchoredDrawer = layout.d(5);
        }
        if(anchoredDrawer != null && layout.g(anchoredDrawer) == 0) {
            this.dragHelper.captureChildView(anchoredDrawer, pointerId);
        }
    }

    @Override
    public final void onEdgeTouched() {
        // Each edge touch posts peekRunnable to run 160 ms later.
        this.drawer.postDelayed(this.peekRunnable, 160L);
    }

    /**
     * Clears knownOpen on the captured view, then calls b with true on the view found for the
     * opposite value: 5 when this edge is 3, otherwise 3.
     */
    @Override
    public final void onViewCaptured(View drawerView, int activePointerId) {
        ((DrawerLayoutParams)drawerView.getLayoutParams()).knownOpen = false;
        int edgeFlags;
        if(this.edgeGravity == 3) {
            edgeFlags = 5;
        }
        else {
            edgeFlags = 3;
        }
        DrawerLayout layout = this.drawer;
        View otherDrawer = layout.d(edgeFlags);
        if(otherDrawer != null) {
            layout.b(otherDrawer, true);
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        View mDraggedView = this.dragHelper.capturedView;
        this.drawer.s(mDraggedView, state);
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top) {
        float dx;
        float offset;
        int childWidth = changedView.getWidth();
        DrawerLayout layout = this.drawer;
        // ratio is the visible part over the child width. Example: width 300 on the 3 side at left
        // -150 gives (-150+300)/300 = 0.5; on the other side in a 1080 layout, left 930 gives
        // (1080-930)/300 = 0.5. A ratio of 0 makes the view INVISIBLE (4), any other ratio
        // VISIBLE.
        if(layout.a(changedView, 3)) {
            offset = (float)(left + childWidth);
        }
        else {
            offset = (float)(layout.getWidth() - left);
        }
        dx = (float)childWidth;
        float ratio = offset / dx;
        layout.p(changedView, ratio);
        int visibility = ratio == 0.0f ? 4 : 0;
        changedView.setVisibility(visibility);
        layout.invalidate();
    }

    @Override
    public final void onViewReleased(View releasedChild, float xvel, float yvel) {
        int layoutWidth;
        int left;
        DrawerLayout layout = this.drawer;
        layout.getClass();
        float offset = ((DrawerLayoutParams)releasedChild.getLayoutParams()).onScreenRatio;
        int childWidth = releasedChild.getWidth();
        // Any nonzero velocity alone picks the direction; at zero velocity the drawer settles open
        // only if onScreenRatio exceeds 0.5. Example: xvel 0 with ratio 0.6 settles at 0 on the 3
        // side or at layoutWidth - childWidth otherwise; ratio 0.4 settles off screen.
        if(layout.a(releasedChild, 3)) {
            left = !(xvel > 0.0f) && (xvel != 0.0f || !(offset > 0.5f)) ? -childWidth : 0;
        }
        else {
            layoutWidth = layout.getWidth();
            if(!(xvel < 0.0f) && (xvel != 0.0f || !(offset > 0.5f))) {
                left = layoutWidth;
            }
            else {
                left = layoutWidth - childWidth;
            }
        }
        this.dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
        layout.invalidate();
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        DrawerLayout layout = this.drawer;
        // On the 3 side left stays within [-width, 0], otherwise within [layoutWidth - width,
        // layoutWidth], matching ratios from 1 down to 0.
        if(layout.a(child, 3)) {
            return Math.max(-child.getWidth(), Math.min(left, 0));
        }
        int width = layout.getWidth();
        return Math.max(width - child.getWidth(), Math.min(left, width));
    }

    /**
     * Returning the current top keeps the drawer from moving vertically.
     */
    @Override
    public final int clampViewPositionVertical(View v, int top) {
        return v.getTop();
    }
}
