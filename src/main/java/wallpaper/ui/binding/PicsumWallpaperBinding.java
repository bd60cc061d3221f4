/*
 * Keeps the home, lock and portrait-mode checkboxes of the Picsum photos layout in step with a
 * Configuration. Construction gathers the layout's views into a slot-indexed array, passes the
 * three checkboxes to the base class, creates their listeners and requests a first bind. Change
 * reports from the observed Configuration go through onFieldChange and set bits in dirtyFlags.
 * executeBindings takes and clears those bits, then refreshes only the checkboxes they cover.
 * After construction, each access to dirtyFlags runs under synchronized(this), so a change report
 * cannot interleave with a binding pass on that field.
 */
package wallpaper.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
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
 * Data binding class of the Picsum photos layout.
 */
public final class PicsumWallpaperBinding extends PicsumWallpaperBindingBase {

    // Static fields.
    public static final SparseIntArray viewIdIndex;

    // Static block.
    static {
        // Maps view ids to array slots 4 to 20. Slot 0 (the root ConstraintLayout) and slots 1 to
        // 3 (the bound checkboxes) are absent. The size of 21 used in bindViews has to exceed the
        // highest slot.
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.group_settings, 4);
        viewIdIndex.put(R.id.group_wallpaper_mode, 5);
        viewIdIndex.put(R.id.spinner_mode, 6);
        viewIdIndex.put(R.id.group_wallpaper_state, 7);
        viewIdIndex.put(R.id.group_wallpaper_picsum_photos_grayscale, 8);
        // The grayscale checkbox sits at slot 9 but is only type-checked in bindViews.
        // executeBindings never sets its state or listener.
        viewIdIndex.put(R.id.checkbox_picsum_photos_grayscale, 9);
        viewIdIndex.put(R.id.group_wallpaper_picsum_photos_blur, 10);
        viewIdIndex.put(R.id.spinner_picsum_photos_blur, 11);
        viewIdIndex.put(R.id.group_wallpaper_picsum_photos_recurrent, 12);
        viewIdIndex.put(R.id.spinner_picsum_photos_recurrent, 13);
        viewIdIndex.put(R.id.group_portrait_mode, 14);
        viewIdIndex.put(R.id.swipe_refresh_wallpapers, 15);
        viewIdIndex.put(R.id.recycler_view_wallpapers, 16);
        viewIdIndex.put(R.id.group_loading_data, 17);
        viewIdIndex.put(R.id.progress_bar_loading, 18);
        viewIdIndex.put(R.id.text_view_message, 19);
        viewIdIndex.put(R.id.button_message, 20);
    }


    // Fields
    public long dirtyFlags;

    // Listener.
    public final CheckboxListener homeCheckedListener;
    /**
     * Listeners are built with this binding and the numbers 16 (home), 11 (lock) and 21
     * (portrait). They are attached only during a full-invalidation pass.
     */
    public final CheckboxListener lockCheckedListener;
    public final CheckboxListener portraitModeCheckedListener;

    /**
     * Constructor.
     */
    public PicsumWallpaperBinding(View view) {
        // The view array is produced by bindViews before the private constructor body runs.
        this(view, bindViews(view));
    }

    private PicsumWallpaperBinding(View view, Object[] views) {
        // Slots 1, 2 and 3 must be MaterialCheckBox views, or these casts fail with
        // ClassCastException.
        super(view, (MaterialCheckBox) views[1], (MaterialCheckBox) views[2], (MaterialCheckBox) views[3]);
        this.homeCheckedListener = new CheckboxListener(this, 16);
        this.lockCheckedListener = new CheckboxListener(this, 11);
        this.portraitModeCheckedListener = new CheckboxListener(this, 21);

        // Sets the flags.
        dirtyFlags = -1L;

        // Sets up the root view.
        checkboxHome.setTag(null);
        checkboxLock.setTag(null);
        // The tags are cleared after bindViews has read the view tree, so the order of these steps
        // matters.
        checkboxPortraitMode.setTag(null);
        ((ConstraintLayout) views[0]).setTag(null);

        // Tags the view with this binding.
        view.setTag(R.id.dataBinding, this);

        // Marks everything for the first bind.
        synchronized (this){
            // Leaves only 0x10, the full-invalidation bit, in place of the earlier -1. Because
            // each tested mask includes 0x10, the first pass refreshes all three checkboxes and
            // attaches the listeners.
            dirtyFlags = 0x10L;
        }

        // Requests a new binding.
        requestRebind();

    }

    // Collects the layout's views and checks their types.
    private static Object[] bindViews(View view) {
        // Collects 21 slots. The unused typed locals only perform casts, so a slot holding another
        // view type throws ClassCastException at construction rather than later.
        Object[] views = mapBindings(null, view, 21, null, viewIdIndex);
        MaterialButton buttonMessage = (MaterialButton) views[20];
        MaterialCheckBox checkboxPicsumPhotosGrayscale = (MaterialCheckBox) views[9];
        LinearLayout groupLoadingData = (LinearLayout) views[17];
        LinearLayout groupPortraitMode = (LinearLayout) views[14];
        LinearLayout groupSettings = (LinearLayout) views[4];
        LinearLayout groupWallpaperMode = (LinearLayout) views[5];
        LinearLayout groupWallpaperPicsumPhotosBlur = (LinearLayout) views[10];
        LinearLayout groupWallpaperPicsumPhotosGrayscale = (LinearLayout) views[8];
        LinearLayout groupWallpaperPicsumPhotosRecurrent = (LinearLayout) views[12];
        LinearLayout groupWallpaperState = (LinearLayout) views[7];
        ProgressBar progressBarLoading = (ProgressBar) views[18];
        RecyclerView recyclerViewWallpapers = (RecyclerView) views[16];
        AppCompatSpinner spinnerMode = (AppCompatSpinner) views[6];
        AppCompatSpinner spinnerPicsumPhotosBlur = (AppCompatSpinner) views[11];
        AppCompatSpinner spinnerPicsumPhotosRecurrent = (AppCompatSpinner) views[13];
        SwipeRefreshLayout swipeRefreshWallpapers = (SwipeRefreshLayout) views[15];
        MaterialTextView textViewMessage = (MaterialTextView) views[19];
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

        // Snapshots and zeroes the bits under the lock. A change that arrives while the views are
        // updating sets new bits for the following pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
        // Read once so that one Configuration drives the whole pass. If it is null, each checkbox
        // whose bits are pending becomes unchecked.
        Configuration configuration = this.configuration;
        homeChecked = false;
        lockChecked = false;


        // Bits: 0x1 any change (fieldId 0), 0x2 home (fieldId 3), 0x4 lock (fieldId 6), 0x8
        // portrait (fieldId 9), 0x10 full invalidation. Home uses 0x13 = 0x10|0x2|0x1, lock uses
        // 0x15 and portrait uses 0x19.
        if ((dirtyFlags & 0x1fL) != 0L) {
            boolean configurationHomeChecked = ((dirtyFlags & 0x13L) != 0L) && (configuration != null) && configuration.getHomeEnabled();
            boolean configurationLockChecked = ((dirtyFlags & 0x15L) != 0L) && (configuration != null) && configuration.getLockEnabled();
            boolean configurationPortraitModeChecked = ((dirtyFlags & 0x19L) != 0L) && (configuration != null) && configuration.getPortraitMode();

            // Example: fieldId 9 sets 0x8. 0x8 & 0x19 is nonzero, so portrait is refreshed, while
            // 0x8 & 0x13 and 0x8 & 0x15 are zero, so home and lock keep their state. fieldId 0
            // sets 0x1, which every mask contains, so all three are refreshed.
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
        // Listeners are attached only on the 0x10 pass, so ordinary field changes never replace
        // them.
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
            // Reports true from construction until the first binding pass, and again after an
            // accepted change or invalidateAll.
            return dirtyFlags != 0L;
        }
    }

    /**
     * Changes the flag.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = false;
        // Only local field 0, the single slot requested from the base constructor, is handled.
        // Other ids return false.
        switch (localFieldId) {
            case 0 :
                // A true result tells the data binding library to schedule a rebind.
                result = onChangeConfiguration((Configuration) object, fieldId);
                break;
        }
        return result;
    }

    /**
     * Configuration listener.
     */
    private boolean onChangeConfiguration(Configuration configuration, int fieldId) {
        // Each recognised fieldId sets exactly one bit. Any other id leaves the flags alone and
        // returns false.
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
            // Overwrites pending bits with 0x10 alone. Because 0x10 is in every mask, nothing
            // covered by the dropped bits is skipped.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted, so configuration cannot be assigned through this method.
        return false;
    }
}
