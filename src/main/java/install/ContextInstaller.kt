package install

import android.content.Context

/**
 * The hook run when the application's base context is attached (a MultiDex-style install). With
 * minSdk 21 the platform loads every dex file itself, so there is nothing to install.
 */
object ContextInstaller {
    /**
     * Left empty, so calling it has no effect on any supported API level.
     */
    fun install(context: Context) {
    }
}
