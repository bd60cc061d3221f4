/*
 * Builds and drives the wallpaper settings screen. It inflates a data-bound layout tied to the
 * activity's Configuration and wires spinners, check boxes and text views to listeners that edit
 * that configuration. It also shows wallpapers in a grid RecyclerView backed by the wallpapers
 * list. Loading goes through loadData, which sets a loading state and replaces any existing
 * WallpaperJobRunner. A local broadcast receiver listens for the WallpapersGot action between
 * onCreateView and onDestroyView. Swipe-to-refresh forces a reload, and onActivityResult copies a
 * picked URI into the local file of the wallpaper whose index equals the request code.
 */
package app.wallpaper.ui2

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.garnovan.android.dynamicwallpapers.receivers.LocalBroadcastReceiver
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.checkbox.MaterialCheckBox

import widgets.SpinnerArrayAdapter
import listeners.DelegatingClickListener
import clicks.MarketClickListener
import app.ui.listeners.DispatchingLayoutListener
import layout.CopyUriTask
import app.job.WallpaperJobRunner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import wallpaper.ui.binding.WallpaperSettingsBinding
import wallpaper.adapters.WallpaperAdapter
import wallpaper.adapters.WallpaperClickListener
import wallpaper.adapters.SpacingItemDecoration
import app.wallpaper.ui.SettingsViewModel
import api.ApiHolder

import java.util.ArrayList
import java.util.Locale

import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.Wallpaper

class WallpaperSettingsFragment : LoadingViewFragment(), WallpaperClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        val DEFAULT_FLAG2 = 0
    }

    private lateinit var groupSettings: View
    lateinit var spinnerMode: AppCompatSpinner
    private lateinit var spinnerHomeIndex: AppCompatSpinner
    private lateinit var groupLock: View
    private lateinit var spinnerLockIndex: AppCompatSpinner
    private lateinit var textViewSelectTime: AppCompatTextView
    private lateinit var textViewSelectLocale: AppCompatTextView
    private lateinit var checkBoxUhdImage: MaterialCheckBox
    private lateinit var checkBoxPortraitMode: MaterialCheckBox
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    private lateinit var localBroadcastManager : LocalBroadcastManager

    lateinit var wallpaperManager: WallpaperManager
    lateinit var configuration: Configuration
    /**
     * Null until the first loadData; each later call disposes the previous runner before creating
     * the next, and onDestroyView disposes the last one.
     */
    private var wallpaperLoader: WallpaperJobRunner? = null

    /**
     * This same list instance is handed to WallpaperAdapter in onCreateView, and onActivityResult
     * indexes into it by request code.
     */
    val wallpapers = ArrayList<Wallpaper>()
    private val wallpapersReceiver = LocalBroadcastReceiver(this, 6)

    private val viewModel: SettingsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val binding: WallpaperSettingsBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_bing, container, false)
        val view = binding.root

        // The host must be MainActivity or the cast throws; the binding gets the same
        // Configuration object, so the layout and the listeners share one instance.
        configuration = (activity as MainActivity).configuration
        binding.configuration = configuration

        // Both managers are obtained from the application context rather than from the activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity().applicationContext)
        wallpaperManager = WallpaperManager.getInstance(requireActivity().applicationContext)

        groupSettings = view.findViewById(R.id.group_settings)
        spinnerMode = view.findViewById(R.id.spinner_mode)

        spinnerHomeIndex = view.findViewById(R.id.spinner_home_index)
        groupLock = view.findViewById(R.id.group_wallpaper_lock)
        spinnerLockIndex = view.findViewById(R.id.spinner_lock_index)

        textViewSelectTime = view.findViewById(R.id.text_view_select_time)
        textViewSelectLocale = view.findViewById(R.id.text_view_select_locale)
        checkBoxUhdImage = view.findViewById(R.id.checkbox_uhd)
        view.findViewById<View>(R.id.button_uhd).setOnClickListener(ClickHandler(this, 0))
        checkBoxPortraitMode = view.findViewById(R.id.checkbox_portrait_mode)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_wallpapers)
        recyclerView = view.findViewById(R.id.recycler_view_wallpapers)

        bindViews(view)

        val daysValues: Array<String> = resources.getStringArray(R.array.day_indexes)
        spinnerHomeIndex.onItemSelectedListener = ItemSelectedListener(this, 0)
        spinnerHomeIndex.adapter = SpinnerArrayAdapter(view.context, daysValues)
        // The stored homeIndex is used directly as a spinner position, so it must fall within the
        // day_indexes entries.
        spinnerHomeIndex.setSelection(configuration.homeIndex)

        // The lock-screen group is shown only on API 24 (N) and newer; on older releases it is
        // hidden and its spinner never gets a listener or adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            groupLock.visibility = View.VISIBLE
            spinnerLockIndex.onItemSelectedListener = ItemSelectedListener(this, 1)
            spinnerLockIndex.adapter = SpinnerArrayAdapter(view.context, daysValues)
            spinnerLockIndex.setSelection(configuration.lockIndex)
        } else {
            groupLock.visibility = View.GONE
        }

        textViewSelectTime.setOnClickListener(DelegatingClickListener(3, view, this))
        updateTimeText()

        textViewSelectLocale.setOnClickListener(MarketClickListener(2))

        // The listener is attached before isChecked is set, so it fires during setup whenever the
        // stored value differs from the box's current state.
        checkBoxUhdImage.setOnCheckedChangeListener(CheckedChangeListener(this, 0))
        checkBoxUhdImage.isChecked = configuration.uhdImage

        checkBoxPortraitMode.setOnCheckedChangeListener(CheckedChangeListener(this, 1))
        checkBoxPortraitMode.isChecked = configuration.portraitMode

        swipeRefreshLayout.setOnRefreshListener(this)
        val adapter =
            WallpaperAdapter(view.context, wallpapers, this)
        val pxInset = resources.getDimensionPixelSize(R.dimen.gallery_grid_space)
        recyclerView.addItemDecoration(SpacingItemDecoration(pxInset))
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        recyclerView.adapter = adapter

        // Registered on every onCreateView and unregistered in onDestroyView, which keeps the pair
        // balanced for each view.
        localBroadcastManager.registerReceiver(wallpapersReceiver, IntentFilter("IntentReceiver.WallpapersGot"))

        // The first load is not forced.
        loadData(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity?)?.setHeaderSettingsGroup(groupSettings)

        // When the saved preference marks the header as hidden, this action is posted before the
        // one below, so both run after layout in that order.
        if (viewModel.preferences.getBoolean("Pref.HeaderSettingsHidden", false))
            groupSettings.post(DeferredAction(this, 0))

        groupSettings.post(DeferredAction(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the registration from onCreateView and releases the current loader, if any.
        localBroadcastManager.unregisterReceiver(wallpapersReceiver)
        wallpaperLoader?.dispose()
    }

    override fun onRefresh() {
        // The swipe indicator is cleared at once; progress is shown through the setLoadingState
        // call in loadData instead.
        swipeRefreshLayout.isRefreshing = false
        loadData(true)
    }

    fun loadData(force: Boolean) {
        Log.d("Bing", "+++ loadData, force=$force")
        var message: String? = null
        // getString throws when the fragment has no context; the message then stays null and the
        // loading state is still set.
        try {
            message = getString(R.string.msg_loading_data)
        } catch(e: Exception) {}
        setLoadingState(true, true, message, null)
        // The flag is set on the shared ApiHolder instance before the new runner is created; a
        // non-forced call leaves any earlier value unchanged.
        if (force) {
            ApiHolder.instance.forceReload = true
        }

        // Only one runner is kept, and the old one is disposed before its reference is replaced.
        if (wallpaperLoader != null) {
            wallpaperLoader!!.dispose()
        }
        // The configuration's current languageTag is read here, so a locale change applies from
        // the next loadData on.
        wallpaperLoader = WallpaperJobRunner(
            requireActivity().applicationContext,
            true,
            null,
            null,
            configuration.languageTag
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes double as indexes into wallpapers; the checks below drop cancelled
        // results, codes outside 0 until size (a code of 5 with five items is rejected), and
        // results without a URI.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode < 0 || requestCode >= wallpapers.size) {
            return
        }
        if (data == null) {
            return
        }
        val uri = data.data ?: return

        // localFile is asserted non-null, so a wallpaper without a local file throws here.
        val fileLocation = wallpapers[requestCode].localFile
        CopyUriTask(requireActivity().applicationContext, fileLocation!!).execute(uri)
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rather than acting immediately, a listener is added that runs on the recycler's next
        // global layout pass after the configuration change.
        recyclerView.viewTreeObserver
            .addOnGlobalLayoutListener(DispatchingLayoutListener(
                this,
                5))
    }

    fun updateTimeText() {
        // timeInDay is split as minutes: 545 gives 545 / 60 = 9 and 545 % 60 = 5, shown as 09:05,
        // and Locale.US keeps the digits ASCII.
        val hours = configuration.timeInDay / 60
        val mins = configuration.timeInDay % 60
        textViewSelectTime.text = String.format(Locale.US, "%02d:%02d", hours, mins)
    }

}
