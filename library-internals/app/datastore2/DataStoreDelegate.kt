/*
 * Lazily builds one PreferenceStore per delegate for a Context-owned property and returns the same
 * instance on later reads. The first getValue call builds it under a lock from the application
 * context. The store reads its file path from a MultiCaseTask of kind 0 wrapped in a
 * ProducerWrapper. Migrations run as its single initializer, and a null corruption handler falls
 * back to NoCorruptionPolicy.
 */
package app.datastore2

import android.content.Context
import app.ads.CorruptionRecovery
import app.coroutines.TaskScope
import app.datastore.CorruptionPolicy
import app.datastore.MigrationStep
import app.datastore.SingleFileStore
import app.policies.NoCorruptionPolicy
import app.preferences.PreferenceStore
import app.preferences.ProducerWrapper
import app.serializers.PreferencesFormat
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class DataStoreDelegate(
    val name: String,
    val corruptionHandler: CorruptionRecovery?,
    val migrationsProducer: (Context) -> List<*>,
    val scope: TaskScope
) : ReadOnlyProperty<Context, PreferenceStore> {
    val lock = Any()

    /**
     * Volatile so the unlocked first read in getValue sees a store published by another thread
     * inside the lock.
     */
    @Volatile
    var INSTANCE: PreferenceStore? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): PreferenceStore {
        // Double-checked: the outer read skips locking once the store exists, and the inner
        // recheck stops two threads that both saw null from building two stores over one file.
        return INSTANCE ?: synchronized(lock) {
            INSTANCE ?: run {
                val applicationContext = thisRef.applicationContext
                val migrations = migrationsProducer(applicationContext)
                val fileProducer = MultiCaseTask(0, applicationContext, this)
                val serializer = PreferencesFormat.instance
                val producer = ProducerWrapper(0, fileProducer)
                val handler: CorruptionPolicy = corruptionHandler ?: NoCorruptionPolicy()
                val initializers = listOf(MigrationStep(migrations, null))
                INSTANCE = PreferenceStore(SingleFileStore(producer, serializer, initializers, handler, scope))
                INSTANCE
            }
        }!!
    }
}
