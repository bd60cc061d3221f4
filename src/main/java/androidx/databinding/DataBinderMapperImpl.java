/*
 * Maps each of four data-binding layouts to its binding class, requiring both the layout id and
 * the tag on the layout's root to match, and maps those tags back to layout ids. Layouts with
 * several roots get no binding.
 */
package androidx.databinding;

import android.view.View;

import net.garnovan.android.dynamicwallpapers.R;

import wallpaper.ui.binding.LocalWallpaperBinding;
import wallpaper.ui.binding.MainActivityBinding;
import wallpaper.ui.binding.PicsumWallpaperBinding;
import wallpaper.ui.binding.WallpaperSettingsBinding;

/**
 * The mapper that the data binding compiler would generate: DataBindingUtil finds it by name and
 * asks it for the binding class of each data-binding layout, which it checks by the root's tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // For example, R.layout.fragment_bing with the tag "layout/fragment_bing_0" yields
        // WallpaperSettingsBinding, while a mismatched tag falls through.
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
            return new MainActivityBinding(view);
        } else if (layoutId == R.layout.fragment_bing && "layout/fragment_bing_0".equals(tag)) {
            return new WallpaperSettingsBinding(view);
        } else if (layoutId == R.layout.fragment_local_folder && "layout/fragment_local_folder_0".equals(tag)) {
            return new LocalWallpaperBinding(view);
        } else if (layoutId == R.layout.fragment_picsum_photos && "layout/fragment_picsum_photos_0".equals(tag)) {
            return new PicsumWallpaperBinding(view);
        }
        // A root with no tag is an error, but a tagged root that matches no known layout yields
        // null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag throws NullPointerException from the string switch, and an unknown tag
        // returns 0.
        switch (tag) {
            case "layout/activity_main_0": return R.layout.activity_main;
            case "layout/fragment_bing_0": return R.layout.fragment_bing;
            case "layout/fragment_local_folder_0": return R.layout.fragment_local_folder;
            case "layout/fragment_picsum_photos_0": return R.layout.fragment_picsum_photos;
            default: return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
