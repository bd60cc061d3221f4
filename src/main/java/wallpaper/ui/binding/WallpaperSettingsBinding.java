/*
 * Keeps the home and lock checkboxes of the wallpaper settings layout in step with a
 * Configuration. Construction maps the layout's views into a slot array, passes the two checkboxes
 * to the base class, builds their listeners and requests a first bind. Configuration change
 * reports set bits in dirtyFlags through onFieldChange. executeBindings takes and clears those
 * bits and refreshes only the checkboxes they cover. Apart from one assignment in the constructor,
 * dirtyFlags is always accessed under synchronized(this).
 */
package wallpaper.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import net.garnovan.android.dynamicwallpapers.R;
import net.garnovan.android.dynamicwallpapers.models.Configuration;

import listeners.CheckboxListener;

/**
 * Data binding class of the wallpaper settings layout.
 */
public final class WallpaperSettingsBinding extends WallpaperSettingsBindingBase {

    // Static fields
    public static final SparseIntArray viewIdIndex;

    // Static block.
    static {
        // Maps view ids to slots 3 to 23. Slot 0 (the root ConstraintLayout) and slots 1 and 2
        // (home and lock checkboxes) are not listed. bindViews passes a size of 24 to cover slot
        // 23.
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.group_settings, 3);
        viewIdIndex.put(R.id.group_wallpaper_mode, 4);
        viewIdIndex.put(R.id.spinner_mode, 5);
        viewIdIndex.put(R.id.group_wallpaper_home, 6);
        viewIdIndex.put(R.id.spinner_home_index, 7);
        viewIdIndex.put(R.id.group_wallpaper_lock, 8);
        viewIdIndex.put(R.id.spinner_lock_index, 9);
        viewIdIndex.put(R.id.group_time, 10);
        viewIdIndex.put(R.id.text_view_select_time, 11);
        viewIdIndex.put(R.id.group_locale, 12);
        viewIdIndex.put(R.id.text_view_select_locale, 13);
        viewIdIndex.put(R.id.group_portrait_mode, 14);
        viewIdIndex.put(R.id.button_uhd, 15);
        viewIdIndex.put(R.id.checkbox_uhd, 16);
        // The portrait-mode and UHD checkboxes (slots 17 and 16) are only type-checked. Neither is
        // bound to Configuration here.
        viewIdIndex.put(R.id.checkbox_portrait_mode, 17);
        viewIdIndex.put(R.id.swipe_refresh_wallpapers, 18);
        viewIdIndex.put(R.id.recycler_view_wallpapers, 19);
        viewIdIndex.put(R.id.group_loading_data, 20);
        viewIdIndex.put(R.id.progress_bar_loading, 21);
        viewIdIndex.put(R.id.text_view_message, 22);
        viewIdIndex.put(R.id.button_message, 23);
    }

    // Listener.
    public final CheckboxListener homeCheckedListener;
    /**
     * Listeners carry this binding and the numbers 9 (home) and 19 (lock). They are attached only
     * on a full-invalidation pass.
     */
    public final CheckboxListener lockCheckedListener;

    // Fields
    public long dirtyFlags;

    /**
     * Constructor.
     */
    public WallpaperSettingsBinding(View view) {
        // bindViews builds the array before the private constructor body runs.
        this(view, bindViews(view));
    }

    private WallpaperSettingsBinding(View view, Object[] views) {
        // Slots 1 and 2 must be MaterialCheckBox views, or these casts throw ClassCastException.
        super(view, (MaterialCheckBox) views[1], (MaterialCheckBox) views[2]);
        this.homeCheckedListener = new CheckboxListener(this, 9);
        this.lockCheckedListener = new CheckboxListener(this, 19);

        // Sets the flags.
        dirtyFlags = -1L;

        // Sets up the root view.
        checkboxHome.setTag(null);
        // Tags are cleared only after bindViews has already read the views.
        checkboxLock.setTag(null);
        ((ConstraintLayout) views[0]).setTag(null);

        // Tags the view with this binding.
        view.setTag(R.id.dataBinding, this);

        // Marks everything for the first bind.
        synchronized (this){
            // 0x8 is the full-invalidation bit in this class and replaces the earlier -1. Both
            // checkbox masks and the listener test include it, so the first pass does everything.
            dirtyFlags = 0x8L;
        }

        // Requests a new binding.
        requestRebind();

    }

    // Collects the layout's views and checks their types.
    private static Object[] bindViews(View view) {
        // Gathers 24 slots. The typed locals are never read and act only as casts, so a slot
        // holding a different view type fails at construction.
        Object[] views = mapBindings(null, view, 24, null, viewIdIndex);
        MaterialButton buttonMessage = (MaterialButton) views[23];
        AppCompatImageButton buttonUhd = (AppCompatImageButton) views[15];
        MaterialCheckBox checkboxPortraitMode = (MaterialCheckBox) views[17];
        MaterialCheckBox checkboxUhd = (MaterialCheckBox) views[16];
        LinearLayout groupLoadingData = (LinearLayout) views[20];
        LinearLayout groupLocale = (LinearLayout) views[12];
        LinearLayout groupPortraitMode = (LinearLayout) views[14];
        LinearLayout groupSettings = (LinearLayout) views[3];
        LinearLayout groupTime = (LinearLayout) views[10];
        LinearLayout groupWallpaperHome = (LinearLayout) views[6];
        LinearLayout groupWallpaperLock = (LinearLayout) views[8];
        LinearLayout groupWallpaperMode = (LinearLayout) views[4];
        ProgressBar progressBarLoading = (ProgressBar) views[21];
        RecyclerView recyclerViewWallpapers = (RecyclerView) views[19];
        AppCompatSpinner spinnerHomeIndex = (AppCompatSpinner) views[7];
        AppCompatSpinner spinnerLockIndex = (AppCompatSpinner) views[9];
        AppCompatSpinner spinnerMode = (AppCompatSpinner) views[5];
        SwipeRefreshLayout swipeRefreshWallpapers = (SwipeRefreshLayout) views[18];
        MaterialTextView textViewMessage = (MaterialTextView) views[22];
        AppCompatTextView textViewSelectLocale = (AppCompatTextView) views[13];
        AppCompatTextView textViewSelectTime = (AppCompatTextView) views[11];
        return views;
    }

    /**
     * Binds the data.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags;
        boolean homeChecked;
        boolean lockChecked;

        // Copies and zeroes the bits in one locked step. A change reported during the update sets
        // bits for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
        // Read once so one Configuration drives the pass. If it is null, each checkbox covered by
        // the pending bits is set unchecked.
        Configuration configuration = this.configuration;
        homeChecked = false;
        lockChecked = false;


        // Bits: 0x1 any change (fieldId 0), 0x2 home (fieldId 3), 0x4 lock (fieldId 6), 0x8 full
        // invalidation. Home uses 0xb = 0x8|0x2|0x1 and lock uses 0xd = 0x8|0x4|0x1.
        if ((dirtyFlags & 0xfL) != 0L) {
            boolean configurationHomeChecked = ((dirtyFlags & 0xbL) != 0L) && (configuration != null) && configuration.getHomeEnabled();
            boolean configurationLockChecked = ((dirtyFlags & 0xdL) != 0L) && (configuration != null) && configuration.getLockEnabled();

            // Example: fieldId 3 sets 0x2. 0x2 & 0xb is nonzero, so home is refreshed, while 0x2 &
            // 0xd is zero, so lock stays as it is.
            if ((dirtyFlags & 0xbL) != 0L) {
                homeChecked = configurationHomeChecked;
            }
            if ((dirtyFlags & 0xdL) != 0L) {
                lockChecked = configurationLockChecked;
            }
        }
        if ((dirtyFlags & 0xbL) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.checkboxHome, homeChecked);
        }
        // Listeners are attached only on the 0x8 pass, so field-level changes never replace them.
        if ((dirtyFlags & 0x8L) != 0L) {
            CompoundButtonBindingAdapter.setListeners(this.checkboxHome, null, homeCheckedListener);
            CompoundButtonBindingAdapter.setListeners(this.checkboxLock, null, lockCheckedListener);
        }
        if ((dirtyFlags & 0xdL) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.checkboxLock, lockChecked);
        }
    }

    /**
     * Whether bindings are pending.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first pass, and again after an accepted change or
            // invalidateAll.
            return dirtyFlags != 0L;
        }
    }

    /**
     * Changes the flag.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = false;
        // Only local field 0 is handled, matching the single observable slot requested by the
        // base. Other ids return false.
        switch (localFieldId) {
            case 0 :
                // A true result asks the data binding library for a rebind.
                result = onChangeConfiguration((Configuration) object, fieldId);
                break;
        }
        return result;
    }

    /**
     * Configuration listener.
     */
    private boolean onChangeConfiguration(Configuration configuration, int fieldId) {
        // Recognises fieldIds 0, 3 and 6 and sets one bit each. Any other id, including 9, returns
        // false without marking anything.
        if (fieldId == 0) {
            
            // Updates the flag.
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }

            // Returns true.
            return true;
            
        } else if (fieldId == 3) {

            // Updates the flag.
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }

            // Returns true.
            return true;

        } else if (fieldId == 6) {

            // Updates the flag.
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }

            // Returns true.
            return true;

        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 0x8 alone. 0x8 is in both checkbox masks, so nothing
            // covered by the dropped bits is missed.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variable id, so configuration cannot be assigned through this method.
        return false;
    }
}
