/*
 * Produces the div tree depth-first as an iterator by keeping a stack of per-node walkers. Each
 * computeNext asks the top walker for a div. An exhausted walker is popped. A child that passes
 * c1_2.A is pushed as a new walker while the depth limit allows, and that walker then yields the
 * child before its children.
 */
package app.div.traversal

import g7.c1_2

import app.utils.g0_2

/**
 * Depth-first traversal of the div tree.
 *
 * Children of a node are resolved lazily, only from [computeNext].
 */
internal class DivTreeIterator(
    private val config: DivTreeConfig,
    root: g0_2
): AbstractIterator<g0_2>() {

    /**
     * The last element is the node being walked, and the stack size is the depth compared with
     * maxDepth.
     */
    private val stack: ArrayDeque<DivNode> = ArrayDeque()

    init {
        stack.addLast(
            if (c1_2.A(root)) {
                DivNodeWalker(
                    div = root,
                    predicate = config.predicate,
                    onChildrenDone = config.onChildrenDone
                )
            } else {
                LeafDivNode(
                    div = root)
            }
        )
    }

    /** Computes and sets next element in sequence. */
    override fun computeNext(): Unit = findNextDiv().let { if (it != null) setNext(it) else done() }

    private fun findNextDiv(): g0_2? {
        val top = stack.lastOrNull() ?: return null
        val next = top.next()
        return if (next == null) {
            // Popping hands control back to the parent walker, which continues with its next
            // child.
            stack.removeLast()
            findNextDiv()
        } else if (next != top.div && c1_2.A(next) && stack.size < config.maxDepth) {
            // The next != top.div check stops a walker's own div from being pushed again; at
            // maxDepth a child is returned as is and its children are not walked.
            stack.addLast(
                if (c1_2.A(next))
                    DivNodeWalker(
                        div = next,
                        predicate = config.predicate,
                        onChildrenDone = config.onChildrenDone
                    )
                else
                    LeafDivNode(
                        div = next
                    )
            )
            // Recursing lets the new walker yield the child itself, subject to the predicate.
            findNextDiv()
        } else {
            next
        }
    }
}
