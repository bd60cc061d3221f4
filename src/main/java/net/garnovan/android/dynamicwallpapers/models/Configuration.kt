/*
 * Holds the user's wallpaper settings as one observable object that Gson reads and writes under
 * the keys in the SerializedName annotations. Every setter stores the value and then fires
 * notifyPropertyChanged with the same id, 1, so listeners learn that something changed but not
 * which field. The copy constructor, equals and hashCode all cover the same fifteen fields, so a
 * copy compares equal to its source until either one is edited.
 */
package net.garnovan.android.dynamicwallpapers.models

import androidx.databinding.BaseObservable

import com.google.gson.annotations.SerializedName

class Configuration() : BaseObservable() {
    companion object {
        /**
         * Constants so that other code can name the JSON keys of these two fields without
         * repeating the literals.
         */
        const val NAME_UHD_IMAGE = "uhdImage"
        const val NAME_PORTRAIT_MODE = "portraitMode"
    }

    @SerializedName("enabled")
    var enabled = false
        set(value) {
            field = value
            // Every setter passes this same id, so a listener that filters by property id sees
            // each field's change under one id.
            notifyPropertyChanged(1)
        }
    @SerializedName("mode")
    var mode = Mode.BING
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("homeEnabled")
    var homeEnabled = true
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("lockEnabled")
    var lockEnabled = true
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName(NAME_UHD_IMAGE)
    var uhdImage = false
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName(NAME_PORTRAIT_MODE)
    var portraitMode = true
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("localPath")
    var localPath = ""
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("localRecurrent")
    var localRecurrent = 10
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("picsumphotos.recurrent")
    var picsumPhotosRecurrent = 10
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("homeIndex")
    var homeIndex = 0
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("lockIndex")
    var lockIndex = 0
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("timeInDay")
    var timeInDay = 0
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("languageTag")
    var languageTag = ""
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("picsumphotos.blur")
    var picsumPhotosBlur = 0
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    @SerializedName("picsumphotos.grayscale")
    var picsumPhotosGrayscale = false
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }

    /**
     * Each assignment goes through its setter and fires a change, but a new object has no
     * callbacks attached yet, so no one receives them.
     */
    constructor(configuration: Configuration): this() {
        enabled = configuration.enabled
        homeEnabled = configuration.homeEnabled
        lockEnabled = configuration.lockEnabled
        mode = configuration.mode
        uhdImage = configuration.uhdImage
        portraitMode = configuration.portraitMode
        localPath = configuration.localPath
        localRecurrent = configuration.localRecurrent
        homeIndex = configuration.homeIndex
        lockIndex = configuration.lockIndex
        timeInDay = configuration.timeInDay
        languageTag = configuration.languageTag
        picsumPhotosBlur = configuration.picsumPhotosBlur
        picsumPhotosGrayscale = configuration.picsumPhotosGrayscale
        picsumPhotosRecurrent = configuration.picsumPhotosRecurrent
    }

    /**
     * Forgets which local images were already used. The job picks local images at random and no
     * such history is kept anywhere, so there is nothing to clear.
     */
    fun clearLocalHistory() {
    }

    /**
     * Drops what was cached from the old local folder. Nothing from a local folder is cached
     * anywhere (the list is read anew on each load), so there is nothing to drop and the flag has no
     * effect.
     */
    fun clearLocalCache(notify: Boolean) {
    }

    /**
     * Compares values field by field rather than by identity. Any other type, including null, is
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Configuration) {
            enabled == other.enabled
                    && mode == other.mode
                    && homeEnabled == other.homeEnabled
                    && lockEnabled == other.lockEnabled
                    && uhdImage == other.uhdImage
                    && portraitMode == other.portraitMode
                    && localPath == other.localPath
                    && localRecurrent == other.localRecurrent
                    && homeIndex == other.homeIndex
                    && lockIndex == other.lockIndex
                    && timeInDay == other.timeInDay
                    && languageTag == other.languageTag
                    && picsumPhotosGrayscale == other.picsumPhotosGrayscale
                    && picsumPhotosBlur == other.picsumPhotosBlur
                    && picsumPhotosRecurrent == other.picsumPhotosRecurrent
        } else false
    }

    override fun hashCode(): Int {
        // 1231 and 1237 are what Java's Boolean.hashCode gives for true and false. Each later
        // field is folded in by multiplying by 31 and adding, Int fields add their raw value, and
        // overflow wraps silently.
        var result = if (enabled) 1231 else 1237
        // An enum's hashCode is its identity hash, so this result can differ between processes and
        // is only fit for in-memory use.
        result = 31 * result + mode.hashCode()
        result = 31 * result + if (homeEnabled) 1231 else 1237
        result = 31 * result + if (lockEnabled) 1231 else 1237
        result = 31 * result + if (uhdImage) 1231 else 1237
        result = 31 * result + if (portraitMode) 1231 else 1237
        result = 31 * result + localPath.hashCode()
        result = 31 * result + localRecurrent
        result = 31 * result + homeIndex
        result = 31 * result + lockIndex
        result = 31 * result + timeInDay
        result = 31 * result + languageTag.hashCode()
        result = 31 * result + if (picsumPhotosGrayscale) 1231 else 1237
        result = 31 * result + picsumPhotosBlur
        result = 31 * result + picsumPhotosRecurrent
        return result
    }
}
