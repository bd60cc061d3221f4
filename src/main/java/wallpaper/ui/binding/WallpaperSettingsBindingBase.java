package wallpaper.ui.binding;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.garnovan.android.dynamicwallpapers.models.Configuration;

import androidx.databinding.ViewDataBinding;

/**
 * Binding di base con le caselle per la schermata home e di blocco.
 */
public abstract class WallpaperSettingsBindingBase extends ViewDataBinding {

    // Variabili.
    public final MaterialCheckBox checkboxHome;
    /**
     * These fields are final and set once in the constructor. The configuration field is assigned
     * later and may stay null, in which case both boxes end up unchecked.
     */
    public final MaterialCheckBox checkboxLock;
    public Configuration configuration;

    /**
     * Costruttore.
     */
    public WallpaperSettingsBindingBase(View view, MaterialCheckBox checkboxHome, MaterialCheckBox checkboxLock) {
        super(null, view, 1);
        this.checkboxHome = checkboxHome;
        this.checkboxLock = checkboxLock;
    }
}
