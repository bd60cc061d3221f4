package app.wallpaper.ui;

import java.util.ArrayList;

import net.garnovan.android.dynamicwallpapers.MainActivity;

/**
 * The storage permissions last requested, and the activity that asked for them.
 */
public final class PermissionRequest {
    public final MainActivity activity;
    /**
     * A raw list, kept as passed and not copied.
     */
    public final ArrayList permissions;

    public PermissionRequest(MainActivity mainActivity, ArrayList arrayList) {
        this.activity = mainActivity;
        this.permissions = arrayList;
    }
}
