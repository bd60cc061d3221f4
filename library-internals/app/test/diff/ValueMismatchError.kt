/*
 * An assertion error whose message shows where the expected and actual strings diverge. It
 * measures their common prefix and suffix, has DiffSnippetFormatter bracket each one's differing
 * middle, and passes both snippets with the base message to u1_2.s. Equal strings skip the
 * trimming. Context around both snippets is taken from expected.
 */
package app.test.diff

import g7.u1_2

class ValueMismatchError(
    message: String?,
    private val expected: String,
    private val actual: String,
) : AssertionError(message) {
    override val message: String
        get() {
            val expected: String? = expected
            val actual: String? = actual
            val diffSnippetFormatter = DiffSnippetFormatter(expected, actual)
            val superMessage = super.message
            return if (expected != null && actual != null && expected != actual) {
                diffSnippetFormatter.prefixLength = 0
                val minPrefixLength = Math.min(expected.length, actual.length)
                // Counts the equal leading characters, limited by the shorter string.
                while (diffSnippetFormatter.prefixLength < minPrefixLength && expected[diffSnippetFormatter.prefixLength] == actual[diffSnippetFormatter.prefixLength]) {
                    diffSnippetFormatter.prefixLength++
                }
                var i: Int
                var expectedIndex = expected.length - 1
                var actualIndex = actual.length - 1
                // Walks back from both ends but never into the common prefix: for "aa" against
                // "aaa" the prefix is 2, the loop stops at once and the snippets are "aa[]" and
                // "aa[a]".
                while (actualIndex >= diffSnippetFormatter.prefixLength && expectedIndex >= diffSnippetFormatter.prefixLength
                    && expected[expectedIndex] == actual[actualIndex]
                ) {
                    i = expectedIndex - 1
                    expectedIndex = i
                    actualIndex--
                }
                // This is one more than the common suffix length, which matches the +1 offsets in
                // diffSnippet.
                diffSnippetFormatter.suffixLength = expected.length - expectedIndex
                u1_2.s(diffSnippetFormatter.diffSnippet(expected), superMessage,
                    diffSnippetFormatter.diffSnippet(actual))
            } else {
                u1_2.s(expected, superMessage, actual)
            }
        }
}
