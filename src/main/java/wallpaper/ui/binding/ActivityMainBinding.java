/*
 * Holds typed references to the views of the activity_main layout: the drawer and its navigation
 * view, the menu button, the fragment container, the settings header, the enable switch, the
 * auto-start button, the collapse/expand image, the status text and the ad container. A subclass
 * passes each view to the protected constructor, which stores it once in a final field, so no
 * field changes for the lifetime of the binding.
 */
package wallpaper.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Binding of layout activity_main: one field per view with an id, named after the id.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    /**
     * Public so that callers reach the views directly; each field is assigned only in the
     * constructor, and nothing here checks them for null.
     */
    public final AppCompatImageButton buttonMenu;
    public final DrawerLayout drawerLayout;
    public final FrameLayout fragmentContainer;
    public final ConstraintLayout groupSettingsHeader;
    public final AppCompatImageButton imageButtonAutoStartOnBoot;
    public final AppCompatImageView imageButtonCollapseExpand;
    public final NavigationView navigationView;
    public final SwitchMaterial switchEnable;
    public final AppCompatTextView textViewStatus;
    public final LinearLayout viewGroupAdContainer;

    protected ActivityMainBinding(View root, AppCompatImageButton buttonMenu, DrawerLayout drawerLayout,
            FrameLayout fragmentContainer, ConstraintLayout groupSettingsHeader,
            AppCompatImageButton imageButtonAutoStartOnBoot, AppCompatImageView imageButtonCollapseExpand,
            NavigationView navigationView, SwitchMaterial switchEnable, AppCompatTextView textViewStatus,
            LinearLayout viewGroupAdContainer) {
        // The root view is handed to ViewDataBinding with null as the binding component.
        super(null, root, 1);
        this.buttonMenu = buttonMenu;
        this.drawerLayout = drawerLayout;
        this.fragmentContainer = fragmentContainer;
        this.groupSettingsHeader = groupSettingsHeader;
        this.imageButtonAutoStartOnBoot = imageButtonAutoStartOnBoot;
        this.imageButtonCollapseExpand = imageButtonCollapseExpand;
        this.navigationView = navigationView;
        this.switchEnable = switchEnable;
        this.textViewStatus = textViewStatus;
        this.viewGroupAdContainer = viewGroupAdContainer;
    }
}
