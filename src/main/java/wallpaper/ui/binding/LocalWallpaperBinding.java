/*
 * Keeps the home, lock and portrait-mode checkboxes of the local-wallpapers layout in step with a
 * Configuration. Construction collects the layout's views into an index-addressed array, hands the
 * three checkboxes to the base class, creates their listeners and requests a first bind. When the
 * observed Configuration reports a change, onFieldChange sets bits in dirtyFlags. executeBindings
 * later takes and clears those bits and updates only the checkboxes whose bits are set. After
 * construction, every read and write of dirtyFlags happens under synchronized(this), so change
 * reports and a binding pass never interleave on it.
 */
package wallpaper.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import net.garnovan.android.dynamicwallpapers.R;
import net.garnovan.android.dynamicwallpapers.models.Configuration;

import listeners.CheckboxListener;

/**
 * Data binding class of the local wallpapers layout.
 */
public final class LocalWallpaperBinding extends LocalWallpaperBindingBase {

    // Static fields
    public static final SparseIntArray viewIdIndex;

    // Static block.
    static {
        // Maps layout view ids to slots in the array built by mapBindings. Slots 4 to 18 are found
        // by id. Slots 0 to 3 (the root ConstraintLayout and the three checkboxes) are not listed.
        // The array size of 19 passed in bindViews must cover the highest slot.
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.group_settings, 4);
        viewIdIndex.put(R.id.group_wallpaper_mode, 5);
        viewIdIndex.put(R.id.spinner_mode, 6);
        viewIdIndex.put(R.id.group_wallpaper_local_path, 7);
        viewIdIndex.put(R.id.button_select_folder, 8);
        viewIdIndex.put(R.id.group_wallpaper_state, 9);
        viewIdIndex.put(R.id.group_wallpaper_local_recurrent, 10);
        viewIdIndex.put(R.id.spinner_local_recurrent, 11);
        viewIdIndex.put(R.id.group_portrait_mode, 12);
        viewIdIndex.put(R.id.swipe_refresh_wallpapers, 13);
        viewIdIndex.put(R.id.grid_view_wallpapers, 14);
        viewIdIndex.put(R.id.group_loading_data, 15);
        viewIdIndex.put(R.id.progress_bar_loading, 16);
        viewIdIndex.put(R.id.text_view_message, 17);
        viewIdIndex.put(R.id.button_message, 18);
    }

    // Fields
    public long dirtyFlags;

    // Listener
    public final CheckboxListener homeCheckedListener;
    /**
     * Each listener receives this binding and a number (15 for home, 10 for lock, 20 for
     * portrait). executeBindings attaches them to the checkboxes only on a full-invalidation pass.
     */
    public final CheckboxListener lockCheckedListener;
    public final CheckboxListener portraitModeCheckedListener;

    /**
     * Constructor.
     */
    public LocalWallpaperBinding(View view) {
        // bindViews runs before the delegated constructor body, so the view array is complete when
        // slots 1 to 3 reach the base class.
        this(view, bindViews(view));
    }

    private LocalWallpaperBinding(View view, Object[] views) {
        // Slots 1, 2 and 3 must hold MaterialCheckBox views, or these casts throw
        // ClassCastException.
        super(view, (MaterialCheckBox) views[1], (MaterialCheckBox) views[2], (MaterialCheckBox) views[3]);
        this.homeCheckedListener = new CheckboxListener(this, 15);
        this.lockCheckedListener = new CheckboxListener(this, 10);
        this.portraitModeCheckedListener = new CheckboxListener(this, 20);

        // Sets the flags.
        dirtyFlags = -1L;

        // Sets up the root view.
        checkboxHome.setTag(null);
        checkboxLock.setTag(null);
        // Tags are cleared only after bindViews has already collected the views, so the order of
        // these steps matters.
        checkboxPortraitMode.setTag(null);
        ((ConstraintLayout) views[0]).setTag(null);

        // Tags the view with this binding.
        view.setTag(R.id.dataBinding, this);

        // Marks everything for the first bind.
        synchronized (this){
            // 0x10 is the full-invalidation bit. Every mask tested in executeBindings (0x13, 0x15,
            // 0x19 and 0x10) includes it, so the first pass sets all three checkboxes and attaches
            // the listeners. This assignment replaces the earlier -1 and leaves only that bit.
            dirtyFlags = 0x10L;
        }

        // Requests a new binding.
        requestRebind();

    }

    // Collects the layout's views and checks their types.
    private static Object[] bindViews(View view) {
        // Fills 19 slots from the view tree. The typed locals below are never read and exist only
        // for their casts, so if a slot holds a view of another type, ClassCastException is thrown
        // here.
        Object[] views = mapBindings(null, view, 19, null, viewIdIndex);
        MaterialButton buttonMessage = (MaterialButton) views[18];
        MaterialButton buttonSelectFolder = (MaterialButton) views[8];
        GridView gridViewWallpapers = (GridView) views[14];
        LinearLayout groupLoadingData = (LinearLayout) views[15];
        LinearLayout groupPortraitMode = (LinearLayout) views[12];
        LinearLayout groupSettings = (LinearLayout) views[4];
        LinearLayout groupWallpaperLocalPath = (LinearLayout) views[7];
        LinearLayout groupWallpaperLocalRecurrent = (LinearLayout) views[10];
        LinearLayout groupWallpaperMode = (LinearLayout) views[5];
        LinearLayout groupWallpaperState = (LinearLayout) views[9];
        ProgressBar progressBarLoading = (ProgressBar) views[16];
        AppCompatSpinner spinnerLocalRecurrent = (AppCompatSpinner) views[11];
        AppCompatSpinner spinnerMode = (AppCompatSpinner) views[6];
        SwipeRefreshLayout swipeRefreshWallpapers = (SwipeRefreshLayout) views[13];
        MaterialTextView textViewMessage = (MaterialTextView) views[17];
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
        boolean portraitModeChecked = false;

        // Reads the pending bits and clears them in one locked step. A change reported while the
        // views are being updated then sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
        // Read once, so the whole pass works from one Configuration. If it is null, each checkbox
        // covered by the pending bits is set unchecked.
        Configuration configuration = this.configuration;
        homeChecked = false;
        lockChecked = false;


        // Bit layout: 0x1 means any Configuration change (fieldId 0), 0x2 home (fieldId 3), 0x4
        // lock (fieldId 6), 0x8 portrait (fieldId 9) and 0x10 full invalidation. Home is
        // recomputed for 0x13 = 0x10|0x2|0x1, lock for 0x15, and portrait for 0x19.
        if ((dirtyFlags & 0x1fL) != 0L) {
            boolean configurationHomeChecked = ((dirtyFlags & 0x13L) != 0L) && (configuration != null) && configuration.getHomeEnabled();
            boolean configurationLockChecked = ((dirtyFlags & 0x15L) != 0L) && (configuration != null) && configuration.getLockEnabled();
            boolean configurationPortraitModeChecked = ((dirtyFlags & 0x19L) != 0L) && (configuration != null) && configuration.getPortraitMode();

            // Example: fieldId 6 sets 0x4. 0x4 & 0x15 is nonzero, so lock is refreshed, while 0x4
            // & 0x13 and 0x4 & 0x19 are zero, so home and portrait are left untouched.
            if ((dirtyFlags & 0x13L) != 0L) {
                homeChecked = configurationHomeChecked;
            }
            if ((dirtyFlags & 0x15L) != 0L) {
                lockChecked = configurationLockChecked;
            }
            if ((dirtyFlags & 0x19L) != 0L) {
                portraitModeChecked = configurationPortraitModeChecked;
            }
        }
        if ((dirtyFlags & 0x13L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.checkboxHome, homeChecked);
        }
        // Listeners are attached only on the 0x10 pass, so ordinary field changes update checked
        // states without replacing the listeners.
        if ((dirtyFlags & 0x10L) != 0L) {
            CompoundButtonBindingAdapter.setListeners(this.checkboxHome, null, homeCheckedListener);
            CompoundButtonBindingAdapter.setListeners(this.checkboxLock, null, lockCheckedListener);
            CompoundButtonBindingAdapter.setListeners(this.checkboxPortraitMode, null, portraitModeCheckedListener);
        }
        if ((dirtyFlags & 0x15L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.checkboxLock, lockChecked);
        }
        if ((dirtyFlags & 0x19L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.checkboxPortraitMode, portraitModeChecked);
        }
    }

    /**
     * Whether bindings are pending.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and true again after any
            // accepted change report or invalidateAll.
            return dirtyFlags != 0L;
        }
    }

    /**
     * Changes the flag.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = false;
        // Only local field 0 exists, matching the single observable slot requested by the base
        // constructor. Any other id returns false.
        switch (localFieldId) {
            case 0 :
                // Returning true tells the data binding library that a rebind is needed.
                result = onChangeConfiguration((Configuration) object, fieldId);
                break;
        }
        return result;
    }

    /**
     * Configuration listener.
     */
    private boolean onChangeConfiguration(Configuration configuration, int fieldId) {
        // Each recognised fieldId sets a single bit and returns true. Unrecognised ids fall
        // through to false and mark nothing.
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

        } else if (fieldId == 9) {

            // Updates the flag.
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }

            // Returns true.
            return true;

        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Resets to the full-invalidation bit alone. Pending partial bits are dropped, since
            // 0x10 already triggers every update they would.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variable id and returns false for every id, so configuration cannot be set
        // through this method.
        return false;
    }
}
