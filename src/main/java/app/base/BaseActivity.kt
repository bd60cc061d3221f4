/*
 * Sets up shared per-activity state in onCreate: the activity and app view models, a logger named
 * after the concrete class, a non-cancelable loading dialog and a back-press callback. Menu
 * creation and item selection are sealed here and routed to the fragment that getTopFragment
 * resolves from the newest back stack entry.
 */
package app.base

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dialogs.LoadingDialog
import fragments.BaseFragment
import logging.TagLogger
import loggers.LoggerFactory
import net.garnovan.android.dynamicwallpapers.R
import viewmodels.ActivityViewModel

abstract class BaseActivity : AppCompatActivity() {

    lateinit var mLogger: TagLogger
    lateinit var mApplication: BaseApplication
    var loadingDialog: LoadingDialog? = null
    var toast: Toast? = null

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is discarded; the call only creates ActivityViewModel in this activity's
        // ViewModelStore, so later lookups get the same instance.
        ViewModelProvider(this).get(ActivityViewModel::class.java)
        mApplication = application as BaseApplication
        mLogger = LoggerFactory.getLogger(javaClass.simpleName)
        ViewModelProvider(this).get(AppViewModel::class.java)
        loadingDialog = LoadingDialog(this).apply { setCancelable(false) }
        loadingDialog!!.setMessage(getString(R.string.loading))
        // Back presses are routed through FinishOnBackCallback for as long as this activity's
        // lifecycle is active.
        onBackPressedDispatcher.addCallback(this, FinishOnBackCallback(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        mLogger.d("onCreateOptionsMenu")
        val f = getTopFragment()
        if (f is BaseFragment) f.mLogger.d("onCreateOptionsMenu")
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The top BaseFragment gets first chance at the item; if it returns true, the event is
     * consumed and the default handling is skipped.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        mLogger.d("onOptionsItemSelected")
        val f = getTopFragment()
        if (f is BaseFragment) {
            if (f.onOptionsItemSelected(item)) return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun performHapticFeedback(view: View?) {
        if (view != null && view.isHapticFeedbackEnabled) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }

    // Fragment tagged with the name of the top back stack entry
    fun getTopFragment(): Fragment? {
        var fragment: Fragment? = null
        try {
            val fm = supportFragmentManager
            val backStackCount = fm.backStackEntryCount
            if (backStackCount > 0) {
                // This works only when fragments are added with a tag equal to their back stack
                // entry name; otherwise findFragmentByTag returns null.
                val backStackFragmentTag = fm.getBackStackEntryAt(backStackCount-1).name
                fragment = fm.findFragmentByTag(backStackFragmentTag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fragment
    }

    
}
