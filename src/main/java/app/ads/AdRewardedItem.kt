/*
 * Holds a reward's name and amount for onRewarded callbacks.
 */
package app.ads

data class AdRewardedItem(val name: String, val amount: Int)
