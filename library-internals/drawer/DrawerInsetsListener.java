/*
 * Stores the insets on the DrawerLayout and flags a top system inset in z; drawing stays off only
 * with no inset and no background, layout reruns, and consumed insets are returned.
 */
package drawer;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View curView, WindowInsets curInsets) {
        DrawerLayout layout = (DrawerLayout) curView;
        boolean inset;
        int top = curInsets.getSystemWindowInsetTop();
        if (top > 0) {
            inset = true;
        } else {
            inset = false;
        }
        layout.y = curInsets;
        layout.z = inset;
        layout.setWillNotDraw((!inset) && (layout.getBackground() == null));
        layout.requestLayout();
        return curInsets.consumeSystemWindowInsets();
    }
}
