/*
 * The two subscription kinds the app tells apart, IAP and REWARDED.
 */
package net.garnovan.android.dynamicwallpapers.models

enum class SubscriptionType {
    IAP,
    REWARDED
}
