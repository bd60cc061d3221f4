/*
 * Adapts one of two targets to OutputStream, checking the wrapped value's runtime type on each
 * call. Single bytes and byte ranges reach either target. A whole array goes directly only to a
 * FileOutputStream.
 */
package app.datastore

import java.io.FileOutputStream
import java.io.OutputStream

/**
 * OutputStream backed by either a [FileOutputStream] or a [bi.i_2] buffer; closing it does nothing.
 */
class WrappedOutputStream private constructor(
    val pattern: Any
) : OutputStream() {

    constructor(buffer: bi.i_2) : this(buffer as Any)

    constructor(stream: FileOutputStream) : this(stream as Any)

    override fun write(value: Int) {
        when (pattern) {
            is FileOutputStream -> pattern.write(value)
            is bi.i_2 -> pattern.I(value)
        }
    }

    /**
     * For a bi.i_2 target, super.write(bytes) goes through the range overload with the full array,
     * and that overload forwards it to q.
     */
    override fun write(bytes: ByteArray) {
        when (pattern) {
            is FileOutputStream -> pattern.write(bytes)
            else -> super.write(bytes)
        }
    }

    override fun write(bytes: ByteArray, off: Int, len: Int) {
        when (pattern) {
            is FileOutputStream -> pattern.write(bytes, off, len)
            is bi.i_2 -> pattern.q(off, len, bytes)
        }
    }

    override fun flush() {
        when (pattern) {
            is FileOutputStream -> pattern.flush()
            else -> {}
        }
    }

    /**
     * A wrapped FileOutputStream stays open after this call, so whoever opened it must close it.
     */
    override fun close() = Unit

    override fun toString(): String {
        return when (pattern) {
            is bi.i_2 -> "$pattern.outputStream()"
            else -> super.toString()
        }
    }
}
