/*
 * Supplies CreationExtras lazily as a zero-argument function that returns the host activity's
 * default view-model creation extras. All three type branches do the same thing.
 */
package app.wallpaper.ui2

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class ViewModelExtrasProvider(
    private val fragment: Fragment,
    private val type: Int
) : Lambda<CreationExtras>(0),
    () -> CreationExtras {
    private fun getViewModelExtras() : CreationExtras {
        return when(type) {
            0 -> {
                // requireActivity throws IllegalStateException when the fragment has no activity,
                // so invoke only while attached.
                this.fragment.requireActivity().defaultViewModelCreationExtras
            }

            1 -> {
                this.fragment.requireActivity().defaultViewModelCreationExtras
            }

            else -> {
                this.fragment.requireActivity().defaultViewModelCreationExtras
            }
        }
    }

    override fun invoke() : CreationExtras = getViewModelExtras()
}
