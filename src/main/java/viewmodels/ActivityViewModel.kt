package viewmodels

import androidx.lifecycle.ViewModel

/**
 * The view model every BaseActivity creates for itself.
 */
class ActivityViewModel : ViewModel()
