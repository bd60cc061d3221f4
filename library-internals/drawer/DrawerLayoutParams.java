/*
 * Layout parameters for DrawerLayout children holding a gravity plus drag state: the drag callback
 * compares onScreenRatio with 0.5 on release and clears knownOpen on capture.
 */
package drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity;
    public boolean knownOpen;
    public float onScreenRatio;
    public int openState;

    public DrawerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gravity = 0;
        // Gravity comes from index 0 of the DrawerLayout.F attributes, defaulting to 0; recycle
        // releases the TypedArray.
        TypedArray array = context.obtainStyledAttributes(attrs, DrawerLayout.F);
        this.gravity = array.getInt(0, 0);
        array.recycle();
    }

    public DrawerLayoutParams() {
        // -1 is MATCH_PARENT for both width and height.
        super(-1, -1);
        this.gravity = 0;
    }

    public DrawerLayoutParams(DrawerLayoutParams source) {
        super(source);
        this.gravity = 0;
        this.gravity = source.gravity;
    }

    /**
     * Generic params carry no gravity, so it restarts at 0; only the DrawerLayoutParams copy keeps
     * it.
     */
    public DrawerLayoutParams(ViewGroup.LayoutParams params) {
        super(params);
        this.gravity = 0;
    }

    public DrawerLayoutParams(ViewGroup.MarginLayoutParams margin) {
        super(margin);
        this.gravity = 0;
    }
}
