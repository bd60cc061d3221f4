/*
 * Iterates over one of several container kinds held as an untyped source, choosing the access path
 * from an integer type code fixed at construction. Codes 0 to 6 select a view group's children, a
 * SizedArray, byte, int, long and short arrays, and an IndexedCollection. Any other code treats
 * the source as an object array. position is the shared cursor: hasNext reads it, next advances
 * it, and remove steps it back for view groups.
 */
package app.support

import android.view.ViewGroup
import collection.SizedArray
import lists.IndexedCollection
import numbers.ByteValue
import numbers.IntValue
import numbers.LongValue
import numbers.ShortValue

public open class ElementIterator : Iterator<Any?> {
    @JvmField
    val source: Any
    @JvmField
    val type: Int
    @JvmField
    var position = 0

    /**
     * Each branch casts source to the type its code expects, so a source that does not match its
     * code fails with ClassCastException.
     */
    final override fun hasNext(): Boolean = when (type) {
        0 -> position < (source as ViewGroup).childCount
        1 -> position < (source as SizedArray).size
        2 -> position < (source as ByteArray).size
        3 -> position < (source as IntArray).size
        4 -> position < (source as LongArray).size
        5 -> position < (source as ShortArray).size
        6 -> position < (source as IndexedCollection<*>).size
        else -> position < (source as Array<*>).size
    }

    final override fun next(): Any? {
        when (type) {
            // A null child at the cursor throws IndexOutOfBoundsException after position has
            // already advanced. Primitive branches below box each element into the matching value
            // wrapper.
            0 -> return (source as ViewGroup).getChildAt(position++) ?: throw IndexOutOfBoundsException()
            1 -> return (source as SizedArray).array.get(position++)
            2 -> {
                if (position >= (source as ByteArray).size) throw NoSuchElementException(position.toString())
                return ByteValue(source[position++])
            }

            3 -> {
                if (position >= (source as IntArray).size) throw NoSuchElementException(position.toString())
                return IntValue(source[position++])
            }

            4 -> {
                if (position >= (source as LongArray).size) throw NoSuchElementException(position.toString())
                return LongValue(source[position++])
            }

            5 -> {
                if (position >= (source as ShortArray).size) throw NoSuchElementException(position.toString())
                return ShortValue(source[position++])
            }

            6 -> {
                if (!hasNext()) throw NoSuchElementException()
                return (source as IndexedCollection<*>).get(position++)
            }

            else -> {
                try {
                    return (source as Array<*>)[position++]
                } catch (ex: ArrayIndexOutOfBoundsException) {
                    // Undoes the increment so that a failed read leaves the cursor where it was.
                    position--
                    throw NoSuchElementException(ex.message)
                }

            }
        }
    }

    fun remove() {
        when (type) {
            // Removes the child last returned and steps the cursor back, because later children
            // shift down. For example, after next returns child 2, position 3 becomes 2 and the
            // old child 3 is returned next.
            0 -> (source as ViewGroup).removeViewAt(--position)
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }

    /**
     * Code 6 has no typed constructor, so an IndexedCollection source must come through this one.
     */
    constructor(source: Any, type: Int) {
        this.type = type
        this.source = source
    }

    constructor(source: SizedArray) {
        this.source = source
        this.type = 1
    }

    constructor(source: ByteArray) {
        this.source = source
        this.type = 2
    }

    constructor(source: IntArray) {
        this.source = source
        this.type = 3
    }

    constructor(source: LongArray) {
        this.source = source
        this.type = 4
    }

    constructor(source: Array<Any>) {
        this.source = source
        this.type = 7
    }

    constructor(source: ShortArray) {
        this.source = source
        this.type = 5
    }
}
