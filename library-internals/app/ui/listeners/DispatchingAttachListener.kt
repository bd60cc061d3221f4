/*
 * Turns attach and detach callbacks into one of five behaviours chosen by mode, casting target to
 * the type that mode expects. Modes 0 and 1 act only on detach: they remove a popup's global
 * layout listener, then unregister this listener. Mode 2 adds or removes a touch exploration
 * listener for a text field. Mode 3 adds or removes a watcher's layout listener and releases the
 * watcher on detach. Any other mode installs one pre-draw listener on attach and leaves detach to
 * the holder.
 */
package app.ui.listeners

import app.support.accessibility.TouchExplorationAdapter
import app.ui.draw.DispatchingPreDrawListener
import app.ui.scope.LayoutWatcher
import app.ui.text.PreDrawHolder

class DispatchingAttachListener(val target: Any, val mode: Int) : android.view.View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: android.view.View) {
        when (mode) {
            0, 1 -> {}
            2 -> {
                val field = target as com.google.android.material.textfield.m_2
                val editText = field.v
                // Registration also requires the field to be attached at callback time, so an
                // attach event that arrives after it has left the window adds nothing.
                if (editText != null && field.u != null && field.isAttachedToWindow) {
                    field.u!!.addTouchExplorationStateChangeListener(TouchExplorationAdapter(editText))
                }
            }
            3 -> {
                val watcher = target as LayoutWatcher
                watcher.anchorView.viewTreeObserver.addOnGlobalLayoutListener(watcher.layoutListener)
            }
            else -> {
                val holder = target as PreDrawHolder
                // The null check stops repeated attaches from stacking pre-draw listeners, and the
                // holder's field records the one that was installed.
                if (holder.preDrawListener == null) {
                    val listener = DispatchingPreDrawListener(holder, 1)
                    holder.textView.viewTreeObserver.addOnPreDrawListener(listener)
                    holder.preDrawListener = listener
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(view: android.view.View) {
        when (mode) {
            0 -> {
                val dropdown = target as DropdownMenuPopup
                val observer = dropdown.treeObserver
                if (observer != null) {
                    // A stored observer that is no longer alive cannot remove listeners, so it is
                    // swapped for the view's current observer before removal.
                    if (!observer.isAlive) {
                        dropdown.treeObserver = view.viewTreeObserver
                    }
                    dropdown.treeObserver.removeGlobalOnLayoutListener(dropdown.globalLayoutListener)
                }
                // Unregistering here makes the cleanup one-shot, so a later reattach and detach of
                // the same view runs nothing.
                view.removeOnAttachStateChangeListener(this)
            }
            1 -> {
                val dropdown = target as ListPopupWindow
                val observer = dropdown.treeObserver
                if (observer != null) {
                    if (!observer.isAlive) {
                        dropdown.treeObserver = view.viewTreeObserver
                    }
                    dropdown.treeObserver.removeGlobalOnLayoutListener(dropdown.globalLayoutListener)
                }
                view.removeOnAttachStateChangeListener(this)
            }
            2 -> {
                val field = target as com.google.android.material.textfield.m_2
                val editText = field.v
                if (editText != null && field.u != null) {
                    field.u!!.removeTouchExplorationStateChangeListener(TouchExplorationAdapter(editText))
                }
            }
            3 -> {
                val watcher = target as LayoutWatcher
                watcher.anchorView.viewTreeObserver.removeOnGlobalLayoutListener(watcher.layoutListener)
                watcher.release()
            }
            else -> {
                target as PreDrawHolder
                target.detach()
            }
        }
    }
}
