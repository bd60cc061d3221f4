package app.wallpaper.ui;

import java.util.ArrayList;

import net.garnovan.android.dynamicwallpapers.MainActivity;

/**
 * Holds the activity and list given at construction; both references are final.
 */
public final class PermissionListener {
    public final MainActivity activity;
    public final ArrayList list;

    public PermissionListener(MainActivity mainActivity, ArrayList arrayList) {
        this.activity = mainActivity;
        this.list = arrayList;
    }
}
