/*
 * Shows Picsum photo wallpapers in a grid with recurrence, grayscale and blur controls, all seeded
 * from the hosting MainActivity's Configuration. onCreateView finds the views, builds the
 * recurrence choices, registers a preference listener and a local broadcast receiver, then starts
 * the first load. Each load disposes the previous WallpaperJobRunner before making a new one.
 * Pull-to-refresh first sets the refresh flag on the shared PicsumApiHolder. The wallpapers list
 * is shared with the grid adapter, and a saved "Pref.Configuration" offers a reload through a
 * snackbar.
 */
package app.wallpaper.ui2

import wallpaper.adapters.PicsumClickListener
import wallpaper.adapters.PicsumPhotosAdapter
import wallpaper.adapters.SpacingItemDecoration
import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.garnovan.android.dynamicwallpapers.receivers.LocalBroadcastReceiver
import androidx.appcompat.widget.AppCompatSpinner
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.snackbar.Snackbar
import wallpaper.ui.binding.PicsumWallpaperBindingBase
import listeners.GrayscaleCheckListener
import app.job.WallpaperJobRunner
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper
import app.ui.listeners.DispatchingLayoutListener
import api.PicsumApiHolder
import layout.CopyUriTask
import app.wallpaper.ui.SettingsViewModel
import widgets.SpinnerArrayAdapter

class PicsumPhotosFragment : LoadingViewFragment(), PicsumClickListener, SwipeRefreshLayout.OnRefreshListener {
    private val viewModel: SettingsViewModel by activityViewModels()

    private lateinit var localBroadcastManager: LocalBroadcastManager
    lateinit var wallpaperManager: WallpaperManager
    lateinit var configuration: Configuration

    /**
     * Null until the first load, replaced on every load, and disposed again in onDestroyView.
     */
    private var picsumLoader: WallpaperJobRunner? = null

    private lateinit var groupSettings: View
    lateinit var spinnerMode: AppCompatSpinner
    private lateinit var checkBoxGrayscale: MaterialCheckBox
    private lateinit var spinnerBlur: AppCompatSpinner
    private lateinit var spinnerRecurrent: AppCompatSpinner
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    /**
     * The adapter is given this same list instance, and onActivityResult indexes into it by
     * request code.
     */
    val wallpapers = ArrayList<PicsumPhotosWallpaper>()
    private val wallpapersReceiver = LocalBroadcastReceiver(this, 7)
    // SharedPreferences holds its listeners weakly, so this field keeps the listener alive.
    private val preferenceChangeListener = PreferenceChangeListener()

    override fun onRefresh() {
        // The swipe indicator is cleared at once; loadWallpapers shows progress through
        // setLoadingState instead.
        swipeRefreshLayout.isRefreshing = false
        loadWallpapers(true)
    }

    fun loadWallpapers(refresh: Boolean) {
        var msg: String? = null
        // getString throws when the fragment is not attached to a context, so the loading state
        // then gets a null message.
        try { msg = getString(R.string.msg_loading_data) } catch (e: Exception) { }
        setLoadingState(true, true, msg, null)
        // Disposing before reassigning leaves at most one runner held by this fragment.
        picsumLoader?.dispose()
        if (refresh) {
            // The flag is set on the shared holder before the new runner is built; a plain load
            // leaves it untouched.
            PicsumApiHolder.instance.refreshRequested = true
        }
        // configuration is lateinit, so a call before onCreateView assigns it throws
        // UninitializedPropertyAccessException.
        picsumLoader = WallpaperJobRunner(
            requireActivity().applicationContext, true, null, null,
            configuration.languageTag
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) return
        // the request code is the index of the wallpaper whose image was picked
        if (requestCode >= 0 && requestCode < wallpapers.size && data != null) {
            val uri = data.data
            if (uri != null) {
                // Copies the picked content into that wallpaper's local file, and !! throws if
                // localFile is null.
                CopyUriTask(
                    requireActivity().applicationContext,
                    wallpapers[requestCode].localFile!!
                ).execute(uri)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(DispatchingLayoutListener(this, 6))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<PicsumWallpaperBindingBase>(
            inflater, R.layout.fragment_picsum_photos, container, false
        )
        // The cast throws ClassCastException under any other host activity, and this assignment
        // must come before loadWallpapers at the end of this method.
        configuration = (activity as MainActivity).configuration
        binding.configuration = configuration
        // Registered here and kept alive by the field, since SharedPreferences holds listeners
        // weakly.
        viewModel.preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity().applicationContext)
        wallpaperManager = WallpaperManager.getInstance(requireActivity().applicationContext)
        groupSettings = binding.root.findViewById(R.id.group_settings)
        spinnerMode = binding.root.findViewById(R.id.spinner_mode)
        checkBoxGrayscale = binding.root.findViewById(R.id.checkbox_picsum_photos_grayscale)
        spinnerBlur = binding.root.findViewById(R.id.spinner_picsum_photos_blur)
        spinnerRecurrent = binding.root.findViewById(R.id.spinner_picsum_photos_recurrent)
        swipeRefreshLayout = binding.root.findViewById(R.id.swipe_refresh_wallpapers)
        recyclerView = binding.root.findViewById(R.id.recycler_view_wallpapers)

        bindViews(binding.root)
        // recurrence options in minutes: 10-50 minutes, 1-23 hours, 1-7 days
        val values = ArrayList<Int>()
        val items = ArrayList<String>()
        var i = 1
        while (i <= 5) {
            values.add(10 * i)
            // The same number picks the plural form and fills the text, so 10 gives the form for
            // ten.
            items.add(resources.getQuantityString(R.plurals.format_minutes, 10 * i, 10 * i))
            i++
        }
        i = 1
        while (i <= 23) {
            values.add(60 * i)
            items.add(resources.getQuantityString(R.plurals.format_hours, i, i))
            i++
        }
        i = 1
        while (i <= 7) {
            values.add(60 * 24 * i)
            items.add(resources.getQuantityString(R.plurals.format_days, i, i))
            i++
        }
        // The listener is set before the adapter and selection and gets the values list to map a
        // position back to minutes.
        spinnerRecurrent.onItemSelectedListener = RecurrentSpinnerListener(this, values, 1)
        spinnerRecurrent.adapter = SpinnerArrayAdapter(binding.root.context, items.toArray())
        // indexOf returns -1 when the stored recurrence, such as 90, is not one of the 35 values.
        spinnerRecurrent.setSelection(values.indexOf(configuration.picsumPhotosRecurrent))
        checkBoxGrayscale.setOnCheckedChangeListener(GrayscaleCheckListener(this, 2))
        // The listener is already attached, and setting isChecked calls it only when the value
        // differs from the current state.
        checkBoxGrayscale.isChecked = configuration.picsumPhotosGrayscale
        val blurIndexes = resources.getStringArray(R.array.blur_indexes)
        spinnerBlur.onItemSelectedListener = BlurSelectedListener(this, 2)
        spinnerBlur.adapter = SpinnerArrayAdapter(binding.root.context, blurIndexes)
        // The stored blur value is used directly as a position, so it must fall within
        // blur_indexes.
        spinnerBlur.setSelection(configuration.picsumPhotosBlur)
        swipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.addItemDecoration(SpacingItemDecoration(
            resources.getDimensionPixelSize(R.dimen.gallery_grid_space)
        ))
        recyclerView.layoutManager = GridLayoutManager(
            recyclerView.context, spanCount
        )
        recyclerView.adapter = PicsumPhotosAdapter(binding.root.context, wallpapers, this)
        // Registered before the first load starts, and unregistered in onDestroyView.
        localBroadcastManager.registerReceiver(wallpapersReceiver, IntentFilter("IntentReceiver.WallpapersPicsumPhotosGot"))
        loadWallpapers(false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        localBroadcastManager.unregisterReceiver(wallpapersReceiver)
        // Stops this view's runner; the field still holds the disposed instance until the next
        // load replaces it.
        picsumLoader?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity?)?.setHeaderSettingsGroup(groupSettings)
        // Missing preference reads as false, so the header group is shown by default.
        if (viewModel.preferences.getBoolean("Pref.HeaderSettingsHidden", false)) {
            // post queues the runnable on the view's message queue, so it runs after this method
            // returns.
            groupSettings.post(FragmentRunnable(this, 0))
        }
        groupSettings.post(FragmentRunnable(this, 1))
    }

    fun showConfigurationChangedSnackbar() {
        // Preference callbacks can arrive while the fragment has no view, and requireView would
        // throw then.
        if (view != null) {
            // LENGTH_INDEFINITE keeps the snackbar shown until its reload action is used or it is
            // dismissed.
            Snackbar.make(requireView(), R.string.msg_configuration_changed, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.reload, FragmentClickListener(this, 0))
                .show()
        }
    }

    /**
     * A saved configuration may ask for other photos, so each save offers a reload.
     */
    inner class PreferenceChangeListener : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            // Only this key triggers the prompt; any other preference change is ignored.
            if (key == "Pref.Configuration") {
                showConfigurationChangedSnackbar()
            }
        }
    }

    companion object { const val DEFAULT_INDEX = 0 }
}
