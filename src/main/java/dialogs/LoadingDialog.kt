package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that shows a message while something loads.
 */
class LoadingDialog(context: Context) : AlertDialog(context)
