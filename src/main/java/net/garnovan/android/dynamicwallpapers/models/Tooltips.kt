package net.garnovan.android.dynamicwallpapers.models

import serialization.JsonName

/**
 * All fields default to an empty string when their JSON key is absent.
 */
class Tooltips {
    @JsonName("loading")
    var loading: String = ""
    @JsonName("previous")
    var previous: String = ""
    @JsonName("next")
    var next: String = ""
    @JsonName("walle")
    var walle: String = ""
    @JsonName("walls")
    var walls: String = ""
}
