/*
 * Wraps one of several sources behind a single Iterable, choosing how to iterate it by an integer
 * kind code fixed at construction.
 */
package app.div.traversal

import app.support.b1_2

import s.l_2

import app.datastore.y_2

import zc.u_2

/** Iterable over the [source] selected by [kind]: an array, a sequence or an iterator factory. */
internal class ArrayIterable(
    private val source: Any,
    private val kind: Int
) : Iterable<Any?> {
    constructor(source: l_2): this(source = source, kind = 0)
    constructor(source: y_2): this(source = source, kind = 10)

    /**
     * Kinds 0 and 10 come from the secondary constructors, 1 to 9 select the object and primitive
     * array types, and any other value is treated as a Sequence; a source whose real type differs
     * from its kind throws ClassCastException here.
     */
    override fun iterator(): Iterator<Any?> = when (kind) {
        0 -> b1_2(source as l_2)
        1 -> (source as Array<*>).iterator()
        2 -> (source as ByteArray).iterator()
        3 -> (source as ShortArray).iterator()
        4 -> (source as IntArray).iterator()
        5 -> (source as LongArray).iterator()
        6 -> (source as FloatArray).iterator()
        7 -> (source as DoubleArray).iterator()
        8 -> (source as BooleanArray).iterator()
        9 -> (source as CharArray).iterator()
        10 -> u_2((source as () -> Iterator<*>)())
        else -> (source as Sequence<Any?>).iterator()
    }
}
