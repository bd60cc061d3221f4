package predicates

import callbacks.BooleanCallback

object ErrorPredicate {
    /** The purchase dialog's default success action: does nothing. */
    @JvmField
    val SUCCESS_ACTION: BooleanCallback = {}
}
