/*
 * Holds the home and lock checkboxes and the Configuration that the wallpaper settings binding
 * reads. The checkboxes are fixed at construction, and configuration stays reassignable.
 */
package wallpaper.ui.binding;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.garnovan.android.dynamicwallpapers.models.Configuration;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding with the home and lock screen checkboxes.
 */
public abstract class WallpaperSettingsBindingBase extends ViewDataBinding {

    // Fields.
    public final MaterialCheckBox checkboxHome;
    public final MaterialCheckBox checkboxLock;
    public Configuration configuration;

    /**
     * Constructor.
     */
    public WallpaperSettingsBindingBase(View view, MaterialCheckBox checkboxHome, MaterialCheckBox checkboxLock) {
        // A null binding component is passed, with one observable local field that the subclass
        // handles as localFieldId 0.
        super(null, view, 1);
        this.checkboxHome = checkboxHome;
        this.checkboxLock = checkboxLock;
    }
}
