/*
 * Holds one wallpaper entry as Gson reads it from JSON, with fields mapped by their
 * @SerializedName keys, and lets it pass between Android components as a Parcelable. A parcel
 * stores no field names, so writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. CREATOR is how the platform rebuilds instances from a parcel.
 */
package net.garnovan.android.dynamicwallpapers.models

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.util.Date
import com.google.gson.annotations.SerializedName

class Wallpaper() : Parcelable {
    @SerializedName("url")
    lateinit var url: String
    @SerializedName("urlbase")
    lateinit var urlBase: String
    @SerializedName("startdate")
    lateinit var startDate: Date
    @SerializedName("enddate")
    var endDate: Date? = null
    @SerializedName("copyright")
    lateinit var copyright: String
    @SerializedName("copyrightlink")
    lateinit var copyrightLink: String
    @SerializedName("title")
    lateinit var title: String
    @SerializedName("wp")
    var wp = false
        private set
    @SerializedName("drk")
    var drk = 1
    @SerializedName("top")
    var top = 1
    @SerializedName("bot")
    var bot = 1
    @SerializedName("fullstartdate")
    var fullStartDate: String? = null
    @SerializedName("quiz")
    var quiz: String? = null
    @SerializedName("hsh")
    var hsh: String? = null

    var localFile: File? = null

    /**
     * Reads the strings, then the ints, in exactly the order writeToParcel writes them. Each cast
     * to String throws if the parcel held null at that position. startDate, endDate, wp and
     * localFile are not read here.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString() as String
        urlBase = parcel.readString() as String
        copyright = parcel.readString() as String
        copyrightLink = parcel.readString() as String
        title = parcel.readString() as String
        fullStartDate = parcel.readString()
        quiz = parcel.readString()
        hsh = parcel.readString()
        drk = parcel.readInt()
        top = parcel.readInt()
        bot = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(urlBase)
        parcel.writeString(copyright)
        parcel.writeString(copyrightLink)
        parcel.writeString(title)
        parcel.writeString(fullStartDate)
        parcel.writeString(quiz)
        parcel.writeString(hsh)
        parcel.writeInt(drk)
        parcel.writeInt(top)
        parcel.writeInt(bot)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Wallpaper> {
        override fun createFromParcel(parcel: Parcel): Wallpaper {
            return Wallpaper(parcel)
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<Wallpaper?> {
            return arrayOfNulls(size)
        }
    }
}
