/*
 * Shows the wallpapers of a user-chosen local folder in a grid, with a spinner for the change
 * interval and a button that opens the system folder picker. onCreateView inflates the layout,
 * finds the views, builds the interval spinner, registers the picker and then calls
 * refreshLocalList. Picking a folder stores its tree URI in preferences, keeps read access, clears
 * the local history and cache, blanks configuration.localPath and resets the activity's worker
 * before reloading. refreshLocalList needs gridView's adapter and buttonSelectFolder set up first,
 * so it runs only at the end of onCreateView, after a pick or on swipe refresh.
 */
package app.wallpaper.ui2

import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.wallpaper.ui.SettingsViewModel
import wallpaper.adapters.LocalWallpaperAdapter
import wallpaper.adapters.LocalWallpaperListener
import wallpaper.ui.binding.LocalWallpaperBindingBase
import widgets.SpinnerArrayAdapter
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Configuration

class LocalFolderFragment : LoadingViewFragment(), SwipeRefreshLayout.OnRefreshListener, LocalWallpaperListener
{
    companion object
    {
        const val DEFAULT_POSITION = 0

    }

    lateinit var wallpaperManager: WallpaperManager
    // Set in onCreateView to the activity's own Configuration object, so changes made here, such
    // as blanking localPath, act on the state the activity holds.
    lateinit var configuration: Configuration

    private lateinit var groupSettings: View
    private lateinit var spinnerMode: AppCompatSpinner
    private lateinit var buttonSelectFolder: MaterialButton
    private lateinit var spinnerLocalRecurrent: AppCompatSpinner
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var gridView: GridView

    private val viewModel: SettingsViewModel by viewModels()
    // Uses OpenDocumentTree and is launched with null, so the picker opens without a starting
    // folder.
    lateinit var folderPickerLauncher: ActivityResultLauncher<Uri?>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        wallpaperManager = WallpaperManager.getInstance(requireActivity().applicationContext)

        val binding = DataBindingUtil.inflate<LocalWallpaperBindingBase>(inflater, R.layout.fragment_local_folder, container, false)

        val root = binding.root

        configuration = (activity as MainActivity).configuration // get configuration ref

        // Shown only while an old plain path is set, no tree URI has been saved yet and the device
        // runs Android 10 or later. It appears on every view creation until a folder is picked,
        // and it can only be closed with OK.
        if (!configuration.localPath.isBlank() &&
            viewModel.preferences.getString("Pref.LocalFolderUri", null) == null &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Show message
            AlertDialog.Builder(inflater.context).apply {
                setTitle(R.string.app_name)
                setMessage(R.string.msg_local_folder_android_10_security_changes)
                setView(null)
                setCancelable(false)
                setPositiveButton(android.R.string.ok, null)
            }.show()
        }

        // Gives the layout's data-binding expressions the same Configuration object.
        binding.configuration = configuration

        groupSettings = root.findViewById(R.id.group_settings)
        spinnerMode = root.findViewById(R.id.spinner_mode)
        buttonSelectFolder = root.findViewById(R.id.button_select_folder)
        spinnerLocalRecurrent = root.findViewById(R.id.spinner_local_recurrent)
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_wallpapers)
        gridView = root.findViewById(R.id.grid_view_wallpapers)

        bindViews(root)

        // Builds 35 intervals in minutes: 10 to 50 minutes, then 1 to 23 hours, then 1 to 7 days.
        // For example, index 5 is 60 (1 hour) and index 28 is 1440 (1 day).
        val valuesTime = mutableListOf<Int>()
        val entriesTime = mutableListOf<String>()
        for (i in 1..5) {
            valuesTime.add(i * 10)
            // The quantity i * 10 selects the plural form, and the last argument fills the number
            // into the text.
            entriesTime.add(resources.getQuantityString(R.plurals.format_minutes, i * 10, i * 10))
        }
        for (i in 1..23) {
            valuesTime.add(i * 60)
            entriesTime.add(resources.getQuantityString(R.plurals.format_hours, i, i))
        }
        for (i in 1..7) {
            valuesTime.add(i * 1440)
            entriesTime.add(resources.getQuantityString(R.plurals.format_days, i, i))
        }

        spinnerLocalRecurrent.onItemSelectedListener = RecurrentSpinnerListener(this, ArrayList(valuesTime), 0)
        spinnerLocalRecurrent.adapter = SpinnerArrayAdapter(root.context, entriesTime.toTypedArray())

        // A stored value that is not in the table, such as 45, gives index -1.
        spinnerLocalRecurrent.setSelection(valuesTime.indexOf(configuration.localRecurrent))

        swipeRefreshLayout.setOnRefreshListener(this)

        gridView.adapter = LocalWallpaperAdapter(root.context, arrayListOf(), this)

        // The result is null when the user cancels, and then nothing changes.
        folderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) {
            if (it != null) {
                // commit writes synchronously, unlike apply, so the URI is on disk before the
                // permission and worker steps below.
                viewModel.preferences.edit().putString("Pref.LocalFolderUri", "$it").commit() // Save URI path
                // Kept across restarts, so the scheduled job can still read the folder.
                requireContext().contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                configuration.clearLocalHistory()
                configuration.clearLocalCache(false)
                // Blanking the old path makes refreshLocalList label the button from the tree URI
                // instead.
                configuration.localPath = ""

                (activity as MainActivity).resetWorker() // call worker for load new images
                refreshLocalList()
            }
        }

        buttonSelectFolder.setOnClickListener {
            folderPickerLauncher.launch(null)
        }

        // Initial load: with neither a path nor a saved URI, the grid stays empty.
        refreshLocalList()

        return root
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    override fun onRefresh()
    {
        // The refresh spinner is hidden at once and does not wait for the reload to finish.
        swipeRefreshLayout.isRefreshing = false
        refreshLocalList()
    }

    fun refreshLocalList()
    {
        // The list is always emptied; with a blank localPath and no saved folder URI it stays empty.
        val adapter = gridView.adapter as LocalWallpaperAdapter
        // Clearing first means a reload never adds to old entries.
        adapter.wallpapers.clear()

        val folderUri = viewModel.preferences.getString("Pref.LocalFolderUri", null)
        if (!configuration.localPath.isBlank() || folderUri != null) {
            // Shows the last path segment, e.g. "/sdcard/Pictures" gives "Pictures". A trailing
            // "/" leaves a blank segment, which is shown as "/". A blank localPath shows the
            // saved tree's last segment instead, e.g. "primary:Pictures/Walls" gives "Walls".
            val folder = configuration.localPath.ifBlank { Uri.parse(folderUri).lastPathSegment ?: "" }
                .substringAfterLast("/").ifBlank { "/" }

            buttonSelectFolder.text = folder

            // Cancelled with the view, so a load still running then touches no destroyed view.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                LoadDataCoroutine(this@LocalFolderFragment).run()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // The activity gets this screen's settings group, so its header toggle acts on this
        // fragment's views.
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity?)?.setHeaderSettingsGroup(groupSettings)
        // A header hidden on another screen or at the last start stays hidden, as on the others.
        if (viewModel.preferences.getBoolean("Pref.HeaderSettingsHidden", false))
            // post defers the call until after the current main-thread work, once the view is
            // attached. The hide step is queued before the spinner setup, so it runs first.
            groupSettings.post { (activity as MainActivity?)?.toggleHeaderSettings(0L) }
        // The mode spinner is set up by the activity rather than here, after layout has been
        // posted.
        groupSettings.post { (activity as MainActivity).setupModeSpinner(spinnerMode) }
    }

}
