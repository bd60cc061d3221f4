/*
 * Yields its one div on the first next() call and null afterwards.
 */
package app.div.traversal

import app.utils.g0_2

/** Div leaf. */
internal class LeafDivNode(
    override val div: g0_2
) : DivNode {

    private var consumed: Boolean = false

    override fun next(): g0_2? = div.takeIf { !consumed }?.also { consumed = true }
}
