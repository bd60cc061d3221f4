/*
 * Attaches a data binding to the main activity layout, which has a DrawerLayout root. The view
 * array is passed to ActivityMainBinding, but no Configuration value is ever written to a view.
 * Change reports and invalidation only set bits in dirtyFlags, and executeBindings only clears
 * them. After construction, every access to dirtyFlags is synchronized on this binding.
 */
package wallpaper.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import net.garnovan.android.dynamicwallpapers.R;
import net.garnovan.android.dynamicwallpapers.models.Configuration;


public final class MainActivityBinding extends ActivityMainBinding {

    public static final SparseIntArray viewIdIndex;
    static {
        // Slots 1 to 9 are located by view id. Slot 0 is not listed and is cast to DrawerLayout in
        // the constructor.
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.group_settings_header, 1);
        viewIdIndex.put(R.id.button_menu, 2);
        viewIdIndex.put(R.id.text_view_status, 3);
        viewIdIndex.put(R.id.image_button_auto_start_on_boot, 4);
        viewIdIndex.put(R.id.switch_enable, 5);
        viewIdIndex.put(R.id.image_button_collapse_expand, 6);
        viewIdIndex.put(R.id.fragment_container, 7);
        viewIdIndex.put(R.id.view_group_ad_container, 8);
        viewIdIndex.put(R.id.navigation_view, 9);
    }

    public long dirtyFlags;

    /**
     * Constructor.
     */
    public MainActivityBinding(View view) {
        this(view, bindViews(view));
    }

    private MainActivityBinding(View view, Object[] views) {
        // Each slot is cast to its expected view type, so a layout change that alters a view's
        // type throws ClassCastException here.
        super(view, (AppCompatImageButton) views[2], (DrawerLayout) views[0], (FrameLayout) views[7],
                (ConstraintLayout) views[1], (AppCompatImageButton) views[4], (AppCompatImageView) views[6],
                (NavigationView) views[9], (SwitchMaterial) views[5], (AppCompatTextView) views[3],
                    (LinearLayout) views[8]);

        // Sets the flags.
        dirtyFlags = -1L;

        // Sets up the root view.
        drawerLayout.setTag(null);

        // Tags the view with this binding.
        view.setTag(R.id.dataBinding, this);

        // Marks everything for the first bind.
        synchronized (this){
            // 0x2 is the full-invalidation bit and 0x1 marks a Configuration change. Neither leads
            // to any view update in executeBindings.
            dirtyFlags = 0x2L;
        }

        // Requests a new binding.
        requestRebind();

    }

    // Collects the layout's views by index.
    private static Object[] bindViews(View view) {
        // The size of 10 must exceed the highest slot, 9, that viewIdIndex uses.
        Object[] views = mapBindings(null, view, 10, null, viewIdIndex);
        return views;
    }

    /**
     * Clears the old flags.
     */
    @Override
    public final void executeBindings() {
        // Clears the pending bits without touching any view, so after this call hasPendingBindings
        // reports false until the next change or invalidation.
        synchronized (this) {
            dirtyFlags = 0x0L;
        }
    }

    /**
     * Whether bindings are pending.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    /**
     * Changes the flag.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = false;
        // Only local field 0 is observed. Other ids return false, which requests no rebind.
        switch (localFieldId) {
            case 0 :
                result = onChangeConfiguration((Configuration) object, fieldId);
                break;
        }
        return result;
    }

    /**
     * Configuration listener.
     */
    private boolean onChangeConfiguration(Configuration configuration, int fieldId) {
        // Only fieldId 0 is recognised. Any other id returns false and leaves the flags unchanged.
        if (fieldId == 0) {

            // Updates the flag.
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }

            // Returns true.
            return true;
        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with the full-invalidation bit before asking for a rebind.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted, and false is returned for every id.
        return false;
    }
}
