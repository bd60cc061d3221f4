/*
 * Each kind pairs one binding class with one checkbox and copies the box's checked state into a
 * single Boolean of that binding's Configuration. Home and lock exist on all three bindings;
 * portrait mode exists only on the local and Picsum ones.
 */
package listeners

import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import wallpaper.ui.binding.LocalWallpaperBinding
import wallpaper.ui.binding.PicsumWallpaperBinding
import wallpaper.ui.binding.WallpaperSettingsBinding

/**
 * Two-way binding of a settings checkbox: writes the box's state back into the bound
 * Configuration. [kind] picks the binding and the box.
 */
class CheckboxListener(private val binding: ViewDataBinding, private val kind: Int) : InverseBindingListener {
    override fun onChange() {
        // A kind with no branch writes nothing. The binding must be of the class its branch casts
        // to, or the cast throws.
        when (kind) {
            // With no Configuration bound yet, the safe call skips the write.
            9 -> (binding as WallpaperSettingsBinding).run { configuration?.homeEnabled = checkboxHome.isChecked }
            19 -> (binding as WallpaperSettingsBinding).run { configuration?.lockEnabled = checkboxLock.isChecked }
            15 -> (binding as LocalWallpaperBinding).run { configuration?.homeEnabled = checkboxHome.isChecked }
            10 -> (binding as LocalWallpaperBinding).run { configuration?.lockEnabled = checkboxLock.isChecked }
            20 -> (binding as LocalWallpaperBinding).run { configuration?.portraitMode = checkboxPortraitMode.isChecked }
            16 -> (binding as PicsumWallpaperBinding).run { configuration?.homeEnabled = checkboxHome.isChecked }
            11 -> (binding as PicsumWallpaperBinding).run { configuration?.lockEnabled = checkboxLock.isChecked }
            21 -> (binding as PicsumWallpaperBinding).run { configuration?.portraitMode = checkboxPortraitMode.isChecked }
        }
    }
}
