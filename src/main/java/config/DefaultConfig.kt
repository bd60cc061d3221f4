package config

import callbacks.BooleanSupplier

/**
 * The purchase dialog's default actions; each does nothing.
 */
object DefaultConfig {
    /** Run when the dialog is dismissed. */
    @JvmField
    val DISMISS_ACTION: BooleanSupplier = {}

    /** Run when the store's purchase screen was opened (not when the purchase completes). */
    @JvmField
    val PURCHASE_LAUNCHED_ACTION: BooleanSupplier = {}

    /** Run after the reward of the video shown when the dialog opens. */
    @JvmField
    val REWARD_PRELOAD_ACTION: BooleanSupplier = {}
}
