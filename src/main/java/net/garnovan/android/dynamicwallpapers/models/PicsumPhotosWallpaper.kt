/*
 * Describes one Picsum photo, filled by Gson from JSON and passed between components as a
 * Parcelable.
 */
package net.garnovan.android.dynamicwallpapers.models

import android.os.Parcel
import android.os.Parcelable

import java.io.File

import com.google.gson.annotations.SerializedName

class PicsumPhotosWallpaper() : Parcelable {

    @SerializedName("id")
    lateinit var id: String

    @SerializedName("author")
    var author: String = ""

    @SerializedName("width")
    var width: Int = 1920

    @SerializedName("height")
    var height: Int = 1080

    @SerializedName("url")
    lateinit var url: String

    @SerializedName("download_url")
    lateinit var downloadUrl: String

    /**
     * Not written to the parcel, so it is null again after the object is passed through a Parcel.
     */
    var localFile: File? = null

    /**
     * Reads in exactly the order writeToParcel writes, so changing one order without the other
     * shifts every later field. A null string in the parcel makes its cast throw.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() as String
        author = parcel.readString() as String
        width = parcel.readInt()
        height = parcel.readInt()
        url = parcel.readString() as String
        downloadUrl = parcel.readString() as String
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(author)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(url)
        parcel.writeString(downloadUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PicsumPhotosWallpaper> {
        override fun createFromParcel(parcel: Parcel): PicsumPhotosWallpaper {
            return PicsumPhotosWallpaper(parcel)
        }

        override fun newArray(size: Int): Array<PicsumPhotosWallpaper?> {
            return arrayOfNulls(size)
        }
    }
}
