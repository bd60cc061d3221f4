/*
 * Holds the three checkboxes and the Configuration that the local-wallpapers binding reads. The
 * checkboxes are fixed at construction, and configuration is a plain mutable field.
 */
package wallpaper.ui.binding;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.garnovan.android.dynamicwallpapers.models.Configuration;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding with the home, lock and portrait mode checkboxes.
 */
public abstract class LocalWallpaperBindingBase extends ViewDataBinding {

    // Bound fields
    public final MaterialCheckBox checkboxHome;
    public final MaterialCheckBox checkboxLock;
    public final MaterialCheckBox checkboxPortraitMode;
    public Configuration configuration;

    /**
     * Constructor.
     */
    public LocalWallpaperBindingBase(View view, MaterialCheckBox checkboxHome, MaterialCheckBox checkboxLock, MaterialCheckBox checkboxPortraitMode) {
        // Passes a null binding component and requests one observable local field, which the
        // subclass handles as localFieldId 0.
        super(null, view, 1);
        this.checkboxHome = checkboxHome;
        this.checkboxLock = checkboxLock;
        this.checkboxPortraitMode = checkboxPortraitMode;
    }
}
