/*
 * Five tooltip texts read from JSON by Gson. Each defaults to an empty string, so a key missing
 * from the JSON leaves it empty rather than null.
 */
package net.garnovan.android.dynamicwallpapers.models

import com.google.gson.annotations.SerializedName

class Tooltips {
    @SerializedName("loading")
    var loading: String = ""
    @SerializedName("previous")
    var previous: String = ""
    @SerializedName("next")
    var next: String = ""
    @SerializedName("walle")
    var walle: String = ""
    @SerializedName("walls")
    var walls: String = ""
}
