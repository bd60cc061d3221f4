package net.garnovan.android.dynamicwallpapers.models

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.util.Date
import n8.b_2

class Wallpaper() : Parcelable {
    @b_2("url")
    lateinit var url: String
    @b_2("urlbase")
    lateinit var urlBase: String
    @b_2("startdate")
    lateinit var startDate: Date
    @b_2("enddate")
    var endDate: Date? = null
    @b_2("copyright")
    lateinit var copyright: String
    @b_2("copyrightlink")
    lateinit var copyrightLink: String
    @b_2("title")
    lateinit var title: String
    @b_2("wp")
    var wp = false
        private set
    @b_2("drk")
    var drk = 1
    @b_2("top")
    var top = 1
    @b_2("bot")
    var bot = 1
    @b_2("fullstartdate")
    var fullStartDate: String? = null
    @b_2("quiz")
    var quiz: String? = null
    @b_2("hsh")
    var hsh: String? = null

    var localFile: File? = null

    /**
     * Field order here must match writeToParcel exactly, since parcels are read positionally. The
     * startDate, endDate, wp and localFile fields are not parceled, so a copy made through a
     * parcel leaves startDate uninitialized and the rest at their defaults.
     */
    constructor(parcel: Parcel) : this() {
        // The casts throw if the parcel holds a null string, so these five fields must be set
        // before writing.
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

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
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

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Wallpaper> {
        override fun createFromParcel(parcel: Parcel): Wallpaper {
            return Wallpaper(parcel)
        }

        override fun newArray(size: Int): Array<Wallpaper?> {
            return arrayOfNulls(size)
        }
    }
}
