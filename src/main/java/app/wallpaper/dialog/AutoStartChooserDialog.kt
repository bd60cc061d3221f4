package app.wallpaper.dialog

import android.app.Dialog
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import wallpaper.adapters.OpenIntentsAdapter

/**
 * Lets the user choose one of several screens, each an intent with the activity it resolves to,
 * and starts the chosen one.
 */
class AutoStartChooserDialog : DialogFragment() {

    /**
     * Both are set before the dialog is shown; onCreateDialog reads them once.
     */
    var title: String? = null
    var screens: Map<Intent, ResolveInfo> = emptyMap()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Keys and values come from the same map, so intents[which] matches the adapter row which.
        val intents = screens.keys.toList()
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setAdapter(OpenIntentsAdapter(requireContext(), screens.values.toTypedArray())) { _, which ->
                startActivity(intents[which])
            }
            .create()
    }
}
