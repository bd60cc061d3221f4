package wallpaper.ui.binding;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.garnovan.android.dynamicwallpapers.models.Configuration;

import androidx.databinding.ViewDataBinding;

/**
 * Binding di base con le caselle per home, blocco e modalità ritratto.
 */
public abstract class PicsumWallpaperBindingBase extends ViewDataBinding {

    // Binding variabili.
    public final MaterialCheckBox checkboxHome;
    /**
     * This base holds the same three checkboxes as the local wallpaper base. The configuration
     * field may be null until it is assigned.
     */
    public final MaterialCheckBox checkboxLock;
    public final MaterialCheckBox checkboxPortraitMode;
    public Configuration configuration;

    /**
     * Costruttore.
     */
    public PicsumWallpaperBindingBase(View view, MaterialCheckBox checkboxHome, MaterialCheckBox checkboxLock, MaterialCheckBox checkboxPortraitMode) {
        super(null, view, 1);
        this.checkboxHome = checkboxHome;
        this.checkboxLock = checkboxLock;
        this.checkboxPortraitMode = checkboxPortraitMode;
    }
}
