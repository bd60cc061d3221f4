package app.wallpaper.ui2

import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.Action

/**
 * Closes the progress dialog once the wallpaper is set.
 */
class DismissOnSuccess(private val dialog: AlertDialog) : Action {
    override fun run() {
        // Only dismisses; a dismiss on a dialog already closed has no effect.
        dialog.dismiss()
    }
}
