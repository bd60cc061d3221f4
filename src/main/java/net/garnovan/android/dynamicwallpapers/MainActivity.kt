/*
 * onCreate loads the Configuration from the view model's preferences, wires the header and drawer,
 * and puts the Configuration into a LiveData whose observer handles each change. It then shows the
 * screen of the current mode, first asking for storage access in local mode. The shown fragment
 * calls back into setupModeSpinner and setHeaderSettingsGroup. After that, toggleHeaderSettings
 * animates the header icon from an angle held in a Ref shared with the animator's listener.
 * resetWorker pushes the same Configuration through the LiveData again.
 */
package net.garnovan.android.dynamicwallpapers

import android.Manifest
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import ads.AdLoader
import app.ads.YandexAdNetwork
import app.billing.SubscriptionManager
import purchase.PurchaseDialogFragment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.config.ConfigurationLoader
import app.util.LinkUtils
import app.wallpaper.ui.BatteryDialogClickListener
import app.wallpaper.ui.FunctionObserverAdapter
import app.wallpaper.ui.HeaderAnimatorListener
import app.wallpaper.ui.MainClickListener
import app.wallpaper.ui.ModeSelectedListener
import app.wallpaper.ui.PermissionActivity
import app.wallpaper.ui.PermissionRequest
import app.wallpaper.ui.SettingsViewModel
import app.wallpaper.ui2.LocalFolderFragment
import app.wallpaper.ui2.PicsumPhotosFragment
import app.wallpaper.ui2.WallpaperSettingsFragment
import kotlin.jvm.internal.Ref
import lambdas.DispatchLambda
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.models.PropertyAwareMutableLiveData
import wallpaper.ui.binding.MainActivityBinding
import widgets.SpinnerArrayAdapter

/**
 * The one screen: a header with the schedule switch and status, and below it the screen of the
 * chosen mode. Every change to the shared Configuration is saved and scheduled by
 * DispatchLambda kind 22.
 */
class MainActivity : PermissionActivity() {

    lateinit var binding: MainActivityBinding
    lateinit var configuration: Configuration
    /**
     * The comparison point for changes. resetWorker swaps in a fresh Configuration so that the
     * next update differs from it.
     */
    lateinit var previousConfiguration: Configuration
    val viewModel: SettingsViewModel by viewModels()
    /**
     * Registered in onCreate, which is required because activity result launchers must be
     * registered before the activity starts.
     */
    var settingsLauncher: ActivityResultLauncher<Intent>? = null

    /** The ad networks, tried in this order, and the rewarded ads they loaded. */
    val adManager = AdLoader(listOf(YandexAdNetwork()))

    /**
     * Holds the same Configuration object as configuration. Each setValue notifies the observer,
     * even when the object is unchanged.
     */
    private val configurationData = PropertyAwareMutableLiveData<Configuration>()
    /**
     * A Ref, so HeaderAnimatorListener shares the angle the next toggle starts from.
     */
    private val headerRotation = Ref.FloatRef()
    /**
     * Null until a screen hands over its settings group; until then, toggling does nothing.
     */
    private var headerSettingsGroup: View? = null

    /**
     * The device's auto-start or protected-apps screens that resolve here, each with the activity
     * it opens.
     */
    val launchIntents: Map<Intent, ResolveInfo> by lazy {
        // Computed on first access. Screens the package manager cannot resolve are dropped, so the
        // map holds only those present on this device, and it is empty when none are.
        AUTO_START_COMPONENTS.mapNotNull { (pkg, cls) ->
            val intent = Intent().setComponent(ComponentName(pkg, cls))
            packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.let { intent to it }
        }.toMap()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        configuration = ConfigurationLoader.loadConfiguration(viewModel.preferences, this)
        previousConfiguration = Configuration(configuration)
        // Whatever the result, returning from the launched screen checks storage access again in
        // local mode, which shows the screen once access is granted.
        settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (configuration.mode == Mode.LOCAL) requestStoragePermissions()
        }

        // The status text reflects the saved enabled flag as of creation.
        binding.textViewStatus.setText(if (configuration.enabled) R.string.status_scheduled else R.string.status_not_scheduled)
        binding.switchEnable.isChecked = configuration.enabled
        // The switch only writes the flag into the shared Configuration; it does not change the
        // status text here.
        binding.switchEnable.setOnCheckedChangeListener { _, isChecked -> configuration.enabled = isChecked }
        // Kinds 0, 1 and 2 pick the action of the menu, collapse/expand and auto-start buttons.
        binding.buttonMenu.setOnClickListener(MainClickListener(this, 0))
        binding.imageButtonCollapseExpand.setOnClickListener(MainClickListener(this, 1))
        binding.imageButtonAutoStartOnBoot.setOnClickListener(MainClickListener(this, 2))
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawers()
            when (item.itemId) {
                R.id.nav_developer_page -> LinkUtils.openDeveloperPage(this)
                R.id.nav_rate_app -> LinkUtils.openAppPage(this, packageName)
                R.id.nav_purchase -> PurchaseDialogFragment.newInstance(getString(R.string.nav_purchase), R.array.purchase_skus, adManager)
                    .show(supportFragmentManager, PurchaseDialogFragment::class.java.name)
            }
            // Returning true shows the tapped item as selected.
            true
        }

        // The value is set before observing, so the observer receives this initial Configuration
        // once the activity becomes active.
        configurationData.value = configuration
        configurationData.observe(this, FunctionObserverAdapter(0, DispatchLambda(this, 22)))
        // The banner shows, or hides once something is purchased.
        SubscriptionManager.purchasesByKey.observe(this, FunctionObserverAdapter(0, app.dispatch.DispatchLambda(23, this, SubscriptionManager)))

        // Only on first creation. After recreation, the fragment manager restores the shown screen
        // itself.
        if (savedInstanceState == null) {
            if (configuration.mode == Mode.LOCAL) requestStoragePermissions() else loadWallpapers()
        }
        // Checked on every creation, rotation included.
        showRatingPrompt()
    }

    /**
     * Shows the screen of configuration.mode in the fragment container, as the only back stack
     * entry, named by its tag.
     */
    fun loadWallpapers() {
        // An exhaustive when over Mode, so a new Mode fails to compile until it gets a screen
        // here.
        val fragment: Fragment = when (configuration.mode) {
            Mode.BING -> WallpaperSettingsFragment()
            Mode.LOCAL -> LocalFolderFragment()
            Mode.PICSUM_PHOTOS -> PicsumPhotosFragment()
        }
        val tag = configuration.mode.name
        // Pops every back stack entry before the replace, so the new screen is the only entry,
        // e.g. tag "BING" for Mode.BING.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * The mode spinner of the shown screen: one entry per Mode in value order.
     */
    fun setupModeSpinner(spinner: AppCompatSpinner) {
        // The spinner position is Mode.value, so R.array.modes must list the names in the same
        // order as those values.
        spinner.adapter = SpinnerArrayAdapter(this, resources.getStringArray(R.array.modes))
        spinner.setSelection(configuration.mode.value, false)
        spinner.onItemSelectedListener = ModeSelectedListener(this)
    }

    /**
     * The settings group of the shown screen, which the header button collapses and expands.
     */
    fun setHeaderSettingsGroup(group: View) {
        headerSettingsGroup = group
        // A newly shown screen starts with the icon at 0 degrees, and the next toggle starts from
        // there.
        headerRotation.element = 0f
        binding.imageButtonCollapseExpand.rotation = 0f
    }

    /**
     * Collapses the header settings when they are shown, else expands them, turning the header
     * icon half a turn over durationMs.
     */
    fun toggleHeaderSettings(durationMs: Long) {
        val group = headerSettingsGroup ?: return
        val icon = binding.imageButtonCollapseExpand
        // Turns from the stored angle by half a turn, e.g. from 0 to 180 degrees on the first
        // toggle.
        ObjectAnimator.ofFloat(icon, View.ROTATION, headerRotation.element, headerRotation.element + 180f).apply {
            duration = durationMs
            addListener(HeaderAnimatorListener(headerRotation, icon, this@MainActivity, group))
            start()
        }
    }

    /**
     * A new local folder was picked: saves and schedules again even when no other setting changed.
     */
    fun resetWorker() {
        // A fresh Configuration differs from the current one, so the following update is treated
        // as a change.
        previousConfiguration = Configuration()
        configurationData.value = configuration
    }

    fun requestStoragePermissions() {
        val permissions = ArrayList<String>()
        // On API 33 and up only READ_MEDIA_IMAGES is asked for. API 29 to 32 asks for read access
        // alone, and below 29 write access is added, e.g. two permissions on API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Stored in the PermissionActivity field along with this activity.
        permissionRequest = PermissionRequest(this, permissions)
        pendingPermissions.clear()
        pendingPermissions.addAll(collectPermissionStates(permissions))
        // When collectPermissionStates yields nothing, the screen loads at once without a system
        // prompt.
        if (pendingPermissions.isEmpty()) {
            loadWallpapers()
        } else {
            // 1000 is the request code the permission result arrives with.
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1000)
        }
    }

    /**
     * Below API 23 there is no battery optimization to exempt from, so the answer is true.
     */
    fun isBatteryOptimizationIgnored(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)

    /**
     * Once wallpapers were changed often enough and rate was never pressed, asks for a rating.
     */
    private fun showRatingPrompt() {
        val preferences = viewModel.preferences
        // Skipped once rate was pressed, or while fewer than RATING_SET_COUNT changes were
        // counted, e.g. 9 skips and 10 shows.
        if (preferences.getBoolean("Pref.RatingHasPressedRate", false) ||
            preferences.getInt("Pref.RatingSetCount", 0) < RATING_SET_COUNT) return
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.msg_rate_app)
            .setPositiveButton(R.string.rate, BatteryDialogClickListener(this, 2))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        /** Wallpaper changes counted before the rating prompt shows. */
        const val RATING_SET_COUNT = 10

        /** Auto-start and protected-apps screens of device makers that restrict background work. */
        val AUTO_START_COMPONENTS = listOf(
            "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity",
            "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.process.ProtectActivity",
            "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.oppo.safe" to "com.oppo.safe.permission.startup.StartupAppListActivity",
            "com.iqoo.secure" to "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
            "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.letv.android.letvsafe" to "com.letv.android.letvsafe.AutobootManageActivity",
            "com.asus.mobilemanager" to "com.asus.mobilemanager.MainActivity",
            "com.samsung.android.lool" to "com.samsung.android.sm.ui.battery.BatteryActivity",
        )
    }
}
