package fragments

import android.content.Context
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import logging.TagLogger
import loggers.LoggerFactory

/**
 * Base of the app's fragments: a logger tagged with the class name, and the host activity once
 * attached.
 */
open class BaseFragment : Fragment() {

    val mLogger: TagLogger = LoggerFactory.getLogger(javaClass.simpleName)
    lateinit var mActivity: BaseActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the host is a BaseActivity; reading mActivity before
        // attach throws.
        mActivity = context as BaseActivity
    }
}
