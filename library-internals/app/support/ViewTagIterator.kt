/*
 * Either walks an ArrayMap, skipping slots whose hash is negative and comparing the map's modCount
 * with a snapshot, or reads and writes a typed view tag. The same fields serve both roles: index
 * is the cursor or the tag key, map is the map or the expected Class, and expectedModCount is the
 * snapshot or the value passed on tag changes. From minSdk upward, tag access goes to the abstract
 * hooks.
 */
package app.support

import android.os.Build
import android.view.View
import maps.ArrayMap
import java.io.Serializable
import java.util.ConcurrentModificationException

/**
 * Element iterator on an [ArrayMap], or accessor of a typed view tag tied to a minimum SDK level.
 */
public abstract class ViewTagIterator {
    @JvmField
    var index: Int = 0
    @JvmField
    val map: Serializable
    @JvmField
    var expectedModCount: Int = 0
    // Last returned index while iterating a map; minimum SDK level for a view tag.
    @JvmField
    var minSdk: Int = 0

    /**
     * Create an iterator over the [ArrayMap].
     */
    constructor(map: ArrayMap<*, *>) {
        this.map = map
        // -1 means no element can be removed yet. The modCount snapshot lets later calls detect
        // changes made from outside.
        this.minSdk = -1
        this.expectedModCount = map.modCount
        seekNextValid()
    }

    constructor(index: Int, map: Class<*>, expectedModCount: Int, minSdk: Int) {
        this.index = index
        this.map = map
        this.expectedModCount = expectedModCount
        this.minSdk = minSdk
    }

    abstract fun valuesEqual(v1: Any?, v2: Any?): Boolean

    abstract fun readValue(v: View): Any?

    abstract fun writeValue(v: View, newValue: Any?)

    companion object {
        @JvmStatic
        fun booleansEqual(a: Boolean?, b: Boolean?): Boolean {
            // Null counts as false, so booleansEqual(null, false) is true.
            val aValue = a != null && a
            val bValue = b != null && b
            return aValue == bValue
        }
    }

    /**
     * Below minSdk, the raw tag is returned only when it is an instance of the stored class;
     * otherwise the result is null.
     */
    fun getTagValue(view: View): Any? = if (Build.VERSION.SDK_INT >= minSdk) readValue(view) else view.getTag(index).let { if ((map as Class<*>).isInstance(it)) it else null }

    fun setTagValue(view: View, value: Any?) {
        if (Build.VERSION.SDK_INT >= minSdk) {
            writeValue(view, value)
        } else if (!valuesEqual(getTagValue(view), value)) {
            val info = ViewSupport.getAccessibilityViewInfo(view)
            ViewSupport.setAccessibilityViewInfo(view, info ?: ViewInfo())
            view.setTag(index, value)
            ViewSupport.notifyChanged(view, expectedModCount)
        }
    }

    operator fun hasNext(): Boolean = index < (map as ArrayMap<*,*>).size

    fun remove() {
        checkForComodification()
        check(minSdk != -1) { "Call next() before removing element from the iterator." }
        (map as ArrayMap<*,*>).checkForComodification()
        (map as ArrayMap<*,*>).removeAt(minSdk)
        // Clearing the recorded index makes a second remove fail. Resyncing the snapshot keeps
        // this iterator's own removal from counting as a concurrent change.
        minSdk = -1
        expectedModCount = (map as ArrayMap<*,*>).modCount
    }

    fun checkForComodification() {
        if ((map as ArrayMap<*,*>).modCount != expectedModCount) {
            throw ConcurrentModificationException()
        }
    }

    /**
     * Advances [index] to the next valid index for an element.
     */
    fun seekNextValid() {
        while (index < (map as ArrayMap<*,*>).size && map.hashes.get(index) < 0) {
            index++
        }
    }
}
