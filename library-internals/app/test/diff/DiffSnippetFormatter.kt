/*
 * Brackets the differing middle of a string and adds the shared context from source, with "..."
 * where context is cut. The caller must set prefixLength and suffixLength before calling.
 */
package app.test.diff

/**
 * Formats the differing part of a string, with up to 20 characters of context taken from [source].
 */
internal class DiffSnippetFormatter(private val source: String?, actual: String?) {
    var prefixLength: Int = 0
    var suffixLength: Int = 0

    fun diffSnippet(value: String): String {
        val startIndex = prefixLength
        // suffixLength is one more than the common suffix, hence the +1: for "abXd" with prefix 2
        // and suffix 2, the substring (2,3) gives "[X]", and the trailing context is "d".
        val endIndex = value.length - suffixLength + 1
        var result = "[" + value.substring(startIndex, endIndex) + "]"
        if (prefixLength > 0) {
            val prefix = if (prefixLength > 20) "..." else ""
            result = (prefix + source!!.substring(Math.max(0, prefixLength - 20), prefixLength)) + result
        }
        if (suffixLength > 0) {
            val suffix = if (source!!.length - suffixLength + 1 < source.length - 20) "..." else ""
            result += source.substring(
                source.length - suffixLength + 1,
                Math.min(source.length - suffixLength + 1 + 20, source.length),
            ) + suffix
        }
        return result
    }
}
