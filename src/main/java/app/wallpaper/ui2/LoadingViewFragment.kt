/*
 * A base fragment with a loading and message overlay plus a helper that sets the wallpaper.
 * bindViews must run before setLoadingState, because the four lateinit views are assigned only
 * there and reading them earlier throws. setLoadingState shows or hides each overlay part from its
 * own argument. showMessageFromResource always shows the group. The companion's setWallpaper does
 * its work on the io scheduler and handles the result on the main thread.
 */
package app.wallpaper.ui2

import android.app.WallpaperManager
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import fragments.BaseFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import listeners.DelegatingClickListener
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lambdas.DispatchLambda
import net.garnovan.android.dynamicwallpapers.R

open class LoadingViewFragment : BaseFragment() {
    private lateinit var groupLoadingData: View
    private lateinit var progressBarLoadingData: ProgressBar
    private lateinit var textViewMessage: MaterialTextView
    private lateinit var buttonMessage: MaterialButton

    /**
     * Grid column counts: one in portrait, two in landscape.
     */
    val portraitSpan = 1
    val landscapeSpan = 2
    val spanCount: Int
        get() {
            // Any orientation other than landscape, undefined included, falls back to
            // portraitSpan.
            return if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
                landscapeSpan
            } else {
                portraitSpan
            }
        }

    /**
     * GONE rather than INVISIBLE, so hidden parts take no layout space. For example,
     * setLoadingState(true, message = "x") shows the group and the text but hides the spinner and
     * the button.
     */
    fun setLoadingState(
        showLoadingData: Boolean,
        showProgressBar: Boolean = false,
        message: String? = null,
        messageButtonListener: (View.OnClickListener)? = null
    ) {
        groupLoadingData.visibility = if (showLoadingData) View.VISIBLE else View.GONE
        progressBarLoadingData.visibility = if (showProgressBar) View.VISIBLE else View.GONE
        textViewMessage.visibility = if (message != null) View.VISIBLE else View.GONE
        // Text changes only when a message is given, so a null message hides the view but keeps
        // its old text.
        message?.let { textViewMessage.text = it }
        buttonMessage.visibility = if (messageButtonListener == null) View.GONE else View.VISIBLE
        // The listener is wrapped in DelegatingClickListener kind 0 with this fragment. With a
        // null listener, no new click listener is set on the now hidden button.
        messageButtonListener?.let { buttonMessage.setOnClickListener(DelegatingClickListener(0, it, this)) }
    }

    fun bindViews(view: View) {
        groupLoadingData = view.findViewById(R.id.group_loading_data)
        // Swallows clicks so they do not reach the views underneath
        groupLoadingData.setOnClickListener { }
        progressBarLoadingData = view.findViewById(R.id.progress_bar_loading)
        textViewMessage = view.findViewById(R.id.text_view_message)
        buttonMessage = view.findViewById(R.id.button_message)
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0

        /**
         * Opens a dialog the user cannot cancel and sets the wallpaper off the main thread; the
         * dialog is closed when the work succeeds and handed to DispatchLambda kind 23 when it fails.
         */
        fun setWallpaper(
            context: Context,
            wallpaperManager: WallpaperManager,
            file: Any,
            isLock: Boolean,
            portraitMode: Boolean
        ) {
            val dialog = AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.msg_setting_wallpaper).setCancelable(false).show()
            // subscribeOn(io) moves the wallpaper write off the main thread, and
            // observeOn(mainThread) brings both callbacks back to it so they can touch the dialog.
            Completable.fromAction(WallpaperSetAction(context, wallpaperManager, file, isLock, portraitMode))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DismissOnSuccess(dialog), FunctionConsumer(0, DispatchLambda(dialog, 23)))
        }
    }
}

/**
 * resId defaults to -1. getString throws for an id with no resource, and the catch turns that into
 * a null message, which hides the text view. showMessageButton feeds the progress bar argument;
 * the button appears only when listener is non-null.
 */
fun LoadingViewFragment.showMessageFromResource(showMessageButton: Boolean = false, resId: Int = -1, listener: View.OnClickListener? = null) { setLoadingState(true, showMessageButton, try { getString(resId) } catch (e: Exception) { null }, listener) }
