package utils

import android.os.LocaleList
import java.util.Locale

/**
 * firstLocale needs a non-empty list: there is no index 0 otherwise.
 */
object JobUtils {
    /**
     * The first, preferred locale of the list.
     */
    @JvmStatic
    fun firstLocale(locales: LocaleList): Locale = locales[0]
}
