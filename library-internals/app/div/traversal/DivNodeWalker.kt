/*
 * Walks one node of a div tree: it yields the node itself, then its direct children one per call,
 * then null. The child list is built on the first call after the node is yielded and is cached.
 * The predicate can reject the node, and the callback runs once the children are exhausted.
 */
package app.div.traversal

import app.utils.a0_2
import app.utils.b0_2
import app.utils.c0_2
import app.utils.d0_2
import app.utils.e0_2
import app.utils.f0_2
import app.utils.g0_2
import app.utils.q_2
import app.utils.r_2
import app.utils.s_2
import app.utils.t_2
import app.utils.u_2
import app.utils.v
import app.utils.w_2
import app.utils.x_2
import app.utils.y_2
import app.utils.z_2

/** Div tree node. */
internal class DivNodeWalker(
    override val div: g0_2,
    private val predicate: ((g0_2) -> Boolean)?,
    private val onChildrenDone: ((g0_2) -> Unit)?
) : DivNode {

    private var selfVisited: Boolean = false

    private var children: List<g0_2>? = null
    private var childIndex: Int = 0

    override fun next(): g0_2? {
        if (!selfVisited) {
            // A null predicate accepts the node; a rejected node returns null with selfVisited
            // still false, so its children are never listed.
            if (predicate?.invoke(div) != false) {
                selfVisited = true
                return div
            }
            return null
        }

        // Node types in the first branch have no children; the others read their child list from
        // fields of div.b.
        val children = children ?: when (div) {
            is e0_2, is v, is t_2, is a0_2, is w_2, is b0_2, is x_2, is r_2, is z_2, is f0_2 -> emptyList()
            is q_2 -> cg.v.t(div.b)
            is u_2 -> div.b.t
            is s_2 -> div.b.r
            is y_2 -> div.b.p
            is d0_2 -> div.b.o.map { it.a }
            is c0_2 -> div.b.t.mapNotNull { it.c }
        }.also { children = it }

        // With three children, call 1 returns the node, calls 2 to 4 return the children and call
        // 5 returns null.
        return if (childIndex < children.size) {
            children[childIndex++]
        } else {
            onChildrenDone?.invoke(div)
            null
        }
    }
}
