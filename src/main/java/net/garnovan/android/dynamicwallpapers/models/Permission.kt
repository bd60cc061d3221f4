/*
 * Mutable pair of flags for one permission: granted and permanently denied.
 */
package net.garnovan.android.dynamicwallpapers.models

class Permission(var isGranted: Boolean, var isPermanentDenied: Boolean)
