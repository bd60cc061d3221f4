/*
 * Wraps a File so that two keys are equal, and hash alike, exactly when their files are equal.
 */
package filekey

import java.io.File

class FileKey(@JvmField val file: File) : FileKeyed {
    override fun equals(other: Any?): Boolean {
        if (other != null && other is FileKey) {
            return file == other.file
        }
        return false
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }
}
