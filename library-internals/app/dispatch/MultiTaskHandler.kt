/*
 * Implements several callback interfaces in one object: `execute` and `then` switch on `kind`,
 * while the other methods always use `first` and `second` in fixed roles. `execute` deletes events
 * by id or records dropped-event counts, and `handle` passes one event to two handlers in turn.
 * `then` serves as a task continuation: it clears a pending request, records fetch status, chains
 * a fetch, or opens a real-time stream. `readStoredValue` reads a stored value through a cached
 * raw-JSON repository, removing it once expired, and `writeStreamTo` copies a stream to an output.
 * The values given at construction must match what the chosen method casts them to.
 */
package app.dispatch

import actions.DeleteRawJsons
import android.database.SQLException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import db.StoredValueTypes
import entities.RawJson
import errors.ErrorCollector
import events.DropReason
import events.Event
import events.EventHandler
import exceptions.FetchLimitedException
import exceptions.ServerException
import fetch.FetchHandler
import fetch.FetchMetadata
import fetch.RealtimeHandler
import java.net.HttpURLConnection
import java.util.Date
import lookup.StoredValueReader
import model.StoredValue
import output.OutputTarget
import provider.StoredValueProvider
import rawjson.RawJsonDatabase
import rawjson.RawJsonException
import rawjson.RawJsonReadResult
import rawjson.RawJsonRepository
import requests.PendingRequests
import sql.SqlStatement
import sql.StatementWrapper
import storage.KeyMatcher
import storage.StoredValueException
import storage.StoredValueStorage
import streams.StreamSource
import sync.CriticalSection
import app.settings.util.DownloadManager
import upload.DropRecorder
import upload.Uploader
import store.EventStore
import types.StoredValueType

/**
 * Shared callback object; [kind] selects which of the implemented callbacks does the work,
 * [first] and [second] are the captured values for that callback.
 */
class MultiTaskHandler(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : CriticalSection, EventHandler, Continuation<Any?, Any?>, StoredValueReader, n3_2, ObservableOnSubscribe<Any?> {

    /**
     * On success it writes status -1 and the fetch time to the preferences under the metadata
     * lock. On failure it records a limited fetch for `FetchLimitedException` and a failed fetch
     * for other exceptions. A failed task with no exception records nothing.
     */
    private fun recordFetchStatus(task: Task<*>) {
        val handler = first as FetchHandler
        val fetchTime = second as Date
        if (task.isSuccessful) {
            val metadata = handler.metadata
            synchronized(metadata.lock) {
                metadata.preferences.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", fetchTime.time).apply()
            }
        } else {
            val exception = task.exception
            if (exception != null) {
                if (exception is FetchLimitedException) {
                    handler.metadata.recordLimitedFetch()
                } else {
                    handler.metadata.recordFailedFetch()
                }
            }
        }
    }

    /**
     * The connection task's outcome decides between listening, retrying or reporting failure. A
     * 200 response resets the retry count to 8 and the backoff, then listens on the connection.
     * The `finally` block always closes the connection and clears the in-progress flag before
     * choosing what happens next. The returned task is always already complete with null.
     */
    private fun openRealtimeStream(): Task<Any?> {
        val handler = first as RealtimeHandler
        val connectionTask = second as Task<*>
        var connection: HttpURLConnection? = null
        var statusCode: Int? = null
        try {
            if (!connectionTask.isSuccessful) {
                // The wrapping `IOException` is caught below, so a failed connection task is only
                // logged. Because `statusCode` stays null, it then follows the retry path.
                throw IOException(connectionTask.exception)
            }
            handler.setInProgress(true)
            connection = connectionTask.result as HttpURLConnection
            statusCode = connection.responseCode
            if (statusCode == 200) {
                synchronized(handler) {
                    handler.remainingRetries = 8
                }
                handler.metadata.setRealtimeBackoff(0, FetchMetadata.NO_BACKOFF)
                handler.createListener(connection).listen()
            }
        } catch (e: IOException) {
            Log.d("FirebaseRemoteConfig", "Exception connecting to real-time RC backend. Retrying the connection...", e)
        } finally {
            RealtimeHandler.closeConnection(connection)
            handler.setInProgress(false)
            // A null status means no response code was read, and it counts as retryable. For
            // example, an `IOException` thrown before `responseCode` schedules a retry at the
            // current clock time.
            val retryable = statusCode == null || RealtimeHandler.isRetryableStatus(statusCode)
            if (retryable) {
                handler.scheduleRetry(Date(handler.clock.currentTimeMillis()))
            }
            if (!retryable && statusCode != 200) {
                val defaultMessage = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d", statusCode)
                // `connection` is non-null here, because `statusCode` is only set after
                // `connection` is assigned.
                val message = if (statusCode == 403) RealtimeHandler.readErrorMessage(connection!!.errorStream) else defaultMessage
                // The exception object is built but not passed on
                ServerException(statusCode!!, message, 0)
                handler.reportConnectionFailure()
            } else {
                // This branch is reached for retryable statuses, and for 200 once listening
                // returns.
                handler.retryWhenBackoffEnds()
            }
        }
        return Tasks.forResult(null)
    }

    /**
     * The value is read from a raw JSON stored under "stored_value_" plus the name. The cache is
     * checked first, and only the ids it misses are read from the database. Read errors go to the
     * error collector. An expired entry is deleted and null is returned; otherwise the value is
     * parsed by its "type" field and unwrapped. A missing JSON, missing data, or a bad or unknown
     * type also gives null.
     */
    fun readStoredValue(name: String): Any? {
        val provider = first as StoredValueProvider
        val errorCollector = second as ErrorCollector
        val storage: StoredValueStorage = provider.storedValues
        val storageKey = "stored_value_" + name
        val repositoryRef = storage.repository
        val repository = repositoryRef.value as RawJsonRepository
        val ids = listOf(storageKey)
        val result: RawJsonReadResult
        if (!ids.isEmpty()) {
            val missing = ids.toMutableSet()
            val found = ArrayList<RawJson>(ids.size)
            for (id in ids) {
                // A cache hit removes the id from `missing`, so the database is queried only for
                // ids the cache did not have.
                val cached = repository.cache.get(id) as RawJson?
                if (cached != null) {
                    found.add(cached)
                    missing.remove(id)
                }
            }
            if (!missing.isEmpty()) {
                val errors = ArrayList<RawJsonException>()
                val database = repository.storage as RawJsonDatabase
                val description = "Read raw jsons with ids: " + missing
                val readErrors = ArrayList<RawJsonException>()
                var loaded: List<RawJson> = emptyList()
                // A database failure is wrapped as an error and `loaded` stays empty, so the read
                // goes on with whatever the cache returned.
                try {
                    loaded = database.readByIds(missing)
                } catch (e: SQLException) {
                    readErrors.add(RawJsonDatabase.wrapError(database, e, description))
                } catch (e: IllegalStateException) {
                    readErrors.add(RawJsonDatabase.wrapError(database, e, description))
                }
                errors.addAll(RawJsonRepository.collectErrors(readErrors))
                val loadResult = RawJsonReadResult(loaded, errors)
                // Rows loaded from the database are put in the cache, so the next read of the same
                // key hits the cache.
                for (json in loaded) {
                    repository.cache.put(json.id, json)
                }
                // Cached rows come before loaded ones, and `firstOrNull` below takes the first.
                result = RawJsonReadResult(found + loaded, loadResult.errors)
            } else {
                result = RawJsonReadResult(found, emptyList<RawJsonException>())
            }
        } else {
            result = RawJsonReadResult.EMPTY
        }
        for (error in result.errors as List<RawJsonException>) {
            errorCollector.logError(error)
        }
        val rawJson = (result.jsons as List<*>).firstOrNull() as RawJson?
        var value: StoredValue? = null
        if (rawJson != null) {
            val data = rawJson.data
            if (data != null) {
                if (data.has("expiration_time")) {
                    val expirationTime = data.getLong("expiration_time")
                    // Expiry is inclusive: with an `expiration_time` of 1000, a clock reading of
                    // 1000 already counts as expired.
                    if (System.currentTimeMillis() >= expirationTime) {
                        // Expired: drop the stored json from the database and the cache
                        val cleanupRepository = repositoryRef.value as RawJsonRepository
                        val matcher = KeyMatcher(storageKey, 0)
                        val database = cleanupRepository.storage as RawJsonDatabase
                        val removedIds = LinkedHashSet<String>()
                        val deleteAction = DeleteRawJsons(database, matcher, removedIds)
                        val statements = arrayOf<SqlStatement>(StatementWrapper(deleteAction, 1))
                        val executor = database.transactionRunner
                        // The delete runs first and fills `removedIds`. A second execution
                        // collects its errors, and then the removed ids are evicted from the
                        // cache, keeping the cache and the database in step.
                        executor.execute(1, *statements)
                        val deleteErrors = executor.execute(2, StatementWrapper(removedIds, 0)).output as List<*>
                        RawJsonRepository.collectErrors(deleteErrors)
                        for (id in removedIds) {
                            cleanupRepository.cache.remove(id)
                        }
                        return null
                    }
                }
                try {
                    // A missing "type" throws `JSONException`, which is logged and gives null,
                    // just like an unknown type.
                    val typeStrValue = data.getString("type")
                    val type: StoredValueType? = StoredValueTypes.fromString(typeStrValue)
                    if (type != null) {
                        value = StoredValueStorage.parseValue(data, type, name)
                    } else {
                        errorCollector.logError(StoredValueException("Stored value '" + name + "' declaration failed because of unknown type '" + typeStrValue + "'"))
                        value = null
                    }
                } catch (e: org.json.JSONException) {
                    errorCollector.logError(StoredValueException("Stored value '" + name + "' declaration failed: " + e.message, e))
                    value = null
                }
            }
        }
        return value?.unwrap()
    }

    @Throws(IOException::class)
    fun writeStreamTo(destinationFile: OutputTarget) {
        val source = first as StreamSource?
        val owner = second as DownloadManager
        // A null source throws a `NullPointerException`, and a null stream throws
        // `IllegalStateException`, before any write happens.
        val stream: InputStream = checkNotNull(source!!.openStream())
        owner.writer.write(stream, destinationFile)
    }

    /**
     * Kind 2 deletes all the given event ids with a single SQL statement and skips the statement
     * when there are no ids. Other kinds record each map entry as a dropped count with the
     * `INVALID_PAYLOD` reason, using one transaction per entry.
     */
    override fun execute(): Any? {
        when (kind) {
            2 -> {
                val uploader = first as Uploader
                val ids = second as Iterable<*>
                val store = uploader.eventStore as EventStore
                if (ids.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + EventStore.toInClause(ids)
                    store.getDatabase().compileStatement(sql).execute()
                }
                return null
            }
            else -> {
                val uploader = first as Uploader
                val counts = second as Map<*, *>
                for (entry in counts.entries) {
                    // Each count must be a boxed `Int`; it is widened to `Long` for the drop
                    // record.
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val key = entry.key as String
                    val store = uploader.metricsStore as EventStore
                    store.inTransaction(DropRecorder(key, count, reason))
                }
                return null
            }
        }
    }

    /**
     * The first handler runs before the second, and an exception thrown by the first means the
     * second never sees the event.
     */
    override fun handle(event: Event) {
        (first as EventHandler).handle(event)
        (second as EventHandler).handle(event)
    }


    /**
     * Kind 5 removes the key from the pending requests while holding their lock and passes the
     * task through unchanged. Kind 6 records the fetch status and also passes the task through.
     * Kind 7 chains a fetch, passing 0L, the task and the headers. Other kinds open the real-time
     * stream.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            5 -> {
                val requests = first as PendingRequests
                val key = second as String
                synchronized(requests) {
                    requests.pending.remove(key)
                    // Returning from inside `synchronized` still releases the monitor on
                    // `requests`.
                    return task
                }
            }
            6 -> {
                recordFetchStatus(task)
                return task
            }
            7 -> {
                val handler = first as FetchHandler
                val headers = second as Map<String, String>
                return handler.fetch(0L, task, headers)
            }
            else -> return openRealtimeStream()
        }
    }
}
