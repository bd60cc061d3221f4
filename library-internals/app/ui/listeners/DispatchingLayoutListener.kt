/*
 * Reacts to each global layout pass for one of five kinds of target, chosen by mode. Modes 0, 1
 * and 3 tie a showing popup or menu to its anchor view. Once the anchor is missing, hidden,
 * detached or scrolled out of sight, the popup is dismissed; otherwise methods are called on its
 * windows. Mode 2 runs once for a spinner and then unregisters itself. Mode 4 works out which edge
 * insets a NavigationView paints from where it sits on screen.
 */
package app.ui.listeners

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.u0_2
import app.ui.window.WindowInsetsHelper
import com.google.android.material.navigation.NavigationView

/**
 * target must be the type that mode's branch casts it to, or onGlobalLayout throws
 * ClassCastException; modes outside 0 to 4 do nothing.
 */
class DispatchingLayoutListener(val target: Any, val mode: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (mode) {
            0 -> {
                val dropdown = target as DropdownMenuPopup
                if (dropdown.isShowing()) {
                    val items = dropdown.showingMenus
                    // Only the first item's window is checked for z; when it is true, nothing is
                    // dismissed and g is not called on any item.
                    if (items.size > 0 && !(items[0] as PopupMenuItem).window.z) {
                        val anchor = dropdown.shownAnchorView
                        if (anchor == null || !anchor.isShown) {
                            dropdown.dismiss()
                        } else {
                            for (item in items) {
                                (item as PopupMenuItem).window.g()
                            }
                        }
                    }
                }
            }
            1 -> {
                val dropdown = target as ListPopupWindow
                if (dropdown.isShowing()) {
                    val items = dropdown.popup
                    if (!items.z) {
                        val anchor = dropdown.shownAnchorView
                        if (anchor == null || !anchor.isShown) {
                            dropdown.dismiss()
                        } else {
                            items.g()
                        }
                    }
                }
            }
            2 -> {
                val spinner = target as AppCompatSpinner
                if (!spinner.internalPopup.b()) {
                    val direction = spinner.textDirection
                    val alignment = spinner.textAlignment
                    spinner.g_3.m(direction, alignment)
                }
                // Removing the listener after the first pass makes this mode one-shot, and the
                // removal happens whether or not m was applied.
                spinner.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
            3 -> {
                val menu = target as u0_2
                val anchor = menu.I
                // getGlobalVisibleRect returns false when no part of the anchor is visible, so an
                // anchor scrolled out of view also dismisses the menu; it fills menu.G as a side
                // effect.
                if (!anchor.isAttachedToWindow || !anchor.getGlobalVisibleRect(menu.G)) {
                    menu.dismiss()
                } else {
                    menu.s()
                    menu.g()
                }
            }
            4 -> {
                val nav = target as NavigationView
                nav.getLocationOnScreen(nav.m)
                val yLocation = nav.m[1]
                val atTop = yLocation == 0
                val listingTop = nav.j
                // Only a change in the at-top state triggers b, so a stable layout does not call
                // it on every pass.
                if (listingTop.y != atTop) {
                    listingTop.y = atTop
                    listingTop.b()
                }
                nav.setDrawTopInsetForeground(atTop && nav.p)
                val xLocation = nav.m[0]
                // The left edge counts when x is 0 or the view sits fully off screen to the left,
                // e.g. width 300 at x -300.
                nav.setDrawLeftInsetForeground(xLocation == 0 || nav.width + xLocation == 0)
                var activity: Activity? = null
                var context = nav.context
                // Unwraps ContextWrapper layers to find the hosting Activity; without one, the
                // bottom and right inset settings are left as they were.
                while (context is ContextWrapper) {
                    if (context is Activity) {
                        activity = context
                        break
                    }
                    context = context.baseContext
                }
                if (activity != null) {
                    val screenRect = WindowInsetsHelper.getCurrentWindowBounds(activity)
                    // For the bottom edge, with a 2000 px tall window and an 1800 px tall view, y
                    // must be exactly 200.
                    val atBottom = screenRect.height() - nav.height == nav.m[1]
                    val navBarNotTransparent = Color.alpha(activity.window.navigationBarColor) != 0
                    nav.setDrawBottomInsetForeground(atBottom && navBarNotTransparent && nav.q)
                    // The right edge counts when x equals the window width or the view's right
                    // side meets it, e.g. a window width of 1080, a view width of 300 and x of
                    // 780.
                    val navBarCoversRight = screenRect.width() == nav.m[0] || screenRect.width() - nav.width == nav.m[0]
                    nav.setDrawRightInsetForeground(navBarCoversRight)
                }
            }
        }
    }
}
