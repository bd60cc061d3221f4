/*
 * Runs one of nine unrelated jobs chosen by mode, reading its inputs from four untyped slots whose
 * type changes per mode and is cast only when used, so a mismatched argument fails inside run().
 * The jobs are: switching submenus, toggling constraint proxy components from a broadcast, and
 * writing work progress in a transaction. They also include running a task into a completable
 * result and attaching a bridge and container to an omid session. The rest execute grouped SQL
 * queries into a shared store, open and upgrade an event database, queue scope actions, and set a
 * view's pivot.
 */
package app.ui.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.c_2
import androidx.appcompat.widget.n_2
import androidx.fragment.app.m_2
import androidx.work.h_2
import androidx.work.p_2
import androidx.work.y_2
import androidx.work.impl.background.systemalarm.ConstraintProxy
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import app.adcolony.AdContainer
import app.adcolony.AdEventStore
import app.adcolony.AdJsonObject
import app.adcolony.AdSession
import app.adcolony.AdSessionInfo
import app.adcolony.BridgeHost
import app.adcolony.ColumnInfo
import app.adcolony.KeyedQueryResult
import app.adcolony.OmidAdSession
import app.adcolony.QueryCallback
import app.adcolony.QueryConfig
import app.adcolony.QueryGroup
import app.adcolony.QueryResult
import app.adcolony.QueryResultStore
import app.adcolony.Releasable
import app.adcore.AdRuntime
import app.concurrent.CompletableResult
import app.expressions.ExpressionResolver
import app.layout.LayoutUtils
import app.session.SessionRegistry
import app.task.TaskInput
import app.task.TaskRunner
import app.ui.menu.WheelBuilder
import app.ui.scope.ScopeHost
import app.ui.scope.ScopeOwner
import app.utils.PivotSource
import app.utils.ScopeAction
import app.work.future.SettableFuture
import app.work.model.WorkProgress
import app.work.utils.ComponentToggler
import app.work.utils.WorkManagerImpl
import java.util.ArrayList
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import org.json.JSONException

/**
 * The four slots are copied into locals at the start of run(). The secondary constructor rotates
 * its arguments, so (a, b, c, d, m, 0) yields p1 = d, p2 = a, p3 = b, p4 = c.
 */
class SwitchRunnable(
    val p1: Any?,
    val p2: Any?,
    val p3: Any?,
    val p4: Any?,
    val mode: Int
) : Runnable {

    // Secondary constructor taking the arguments in a different order; the last Int is unused
    constructor(p1: Any?, p2: Any?, p3: Any?, p4: Any?, mode: Int, dummy: Int) : this(p4, p1, p2, p3, mode)

    override fun run() {
        val arg1 = p1
        val arg2 = p2
        val arg3 = p3
        val arg4 = p4

        when (mode) {
            // --- Submenu Logic (CASE 0) ---
            0 -> {
                // A non-null arg2 is closed before anything else. closingSubmenu is true only
                // around that close call and is reset right after it.
                val submenuPopup = arg2 as PopupMenuItem?
                if (submenuPopup != null) {
                    arg1 as WheelBuilder
                    val popupMenu = arg1.popup as DropdownMenuPopup
                    popupMenu.closingSubmenu = true
                    val menu = submenuPopup.menu
                    menu.close(false)
                    popupMenu.closingSubmenu = false
                }
                val item = arg3 as MenuItem
                // Only an enabled item that has a submenu is passed on to performItemAction, with
                // flag 4 and a null second argument.
                if (item.isEnabled && item.hasSubMenu()) {
                    (arg4 as MenuPresenter).performItemAction(item, null, 4)
                }
            }
            // --- BroadcastReceiver.PendingResult Logic (CASE 1) ---
            1 -> {
                // The finally block calls finish() on the pending result even if a cast or a
                // component toggle throws, so the broadcast is completed on every path.
                try {
                    val intent = arg2 as Intent
                    // A missing extra reads as false, which disables the matching proxy component
                    // below.
                    val batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false)
                    val batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false)
                    val storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false)
                    val networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false)
                    p_2.c().a(
                        ConstraintProxyUpdateReceiver.a,
                        String.format(
                            "Updating proxies: BatteryNotLowProxy enabled (%s), BatteryChargingProxy enabled (%s), " +
                                "StorageNotLowProxy (%s), NetworkStateProxy enabled (%s)",
                            batteryNotLow, batteryCharging, storageNotLow, networkState
                        )
                    )
                    // Each of the four proxy components is set to match its flag. For example, an
                    // intent with only the network flag true leaves NetworkStateProxy enabled and
                    // disables the other three.
                    ComponentToggler.setComponentEnabled(arg3 as Context, ConstraintProxy.BatteryNotLowProxy::class.java, batteryNotLow)
                    ComponentToggler.setComponentEnabled(arg3 as Context, ConstraintProxy.BatteryChargingProxy::class.java, batteryCharging)
                    ComponentToggler.setComponentEnabled(arg3 as Context, ConstraintProxy.StorageNotLowProxy::class.java, storageNotLow)
                    ComponentToggler.setComponentEnabled(arg3 as Context, ConstraintProxy.NetworkStateProxy::class.java, networkState)
                } finally {
                    (arg4 as BroadcastReceiver.PendingResult).finish()
                }
            }
            // --- Work progress Logic (CASE 2) ---
            2 -> {
                val uuid = arg2 as UUID
                val id = uuid.toString()
                p_2.c().a(WorkManagerImpl.TAG, String.format("Updating progress for %s (%s)", uuid, arg3 as h_2?))
                arg1 as WorkManagerImpl
                // Every step below runs inside one transaction. It is ended after the try on the
                // normal and caught paths, or in the inner catch when reporting the failure itself
                // throws.
                arg1.workDatabase.beginTransaction()
                try {
                    val workSpec = arg1.workDatabase.workSpecDao().getWorkSpec(id)
                    // A missing work spec is treated as an error: the exception is caught below
                    // and delivered to the future rather than escaping run().
                    if (workSpec == null) {
                        throw IllegalStateException(
                            "Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result."
                        )
                    }
                    // Progress is stored only for running work. Any other state still completes
                    // the future successfully, just without writing a row.
                    if (workSpec.state == y_2.RUNNING) {
                        val progress = WorkProgress(id, arg3 as h_2?)
                        arg1.workDatabase.workProgressDao().insert(progress)
                    } else {
                        p_2.c().f(
                            WorkManagerImpl.TAG,
                            String.format("Ignoring setProgressAsync(...). WorkSpec (%s) is not in a RUNNING state.", id)
                        )
                    }
                    (arg4 as SettableFuture<Void>).set(null)
                    // The transaction is marked successful only after the future is set, so a
                    // throw from the lookup, insert or set leaves it unmarked.
                    arg1.workDatabase.setTransactionSuccessful()
                } catch (throwable: Throwable) {
                    try {
                        p_2.c().b(WorkManagerImpl.TAG, "Error updating Worker progress", throwable)
                        (arg4 as SettableFuture<Void>).setException(throwable)
                    } catch (e: Throwable) {
                        arg1.workDatabase.endTransaction()
                        throw e
                    }
                }
                arg1.workDatabase.endTransaction()
            }
            // --- Task Logic (CASE 3) ---
            3 -> {
                c_2.w(arg2)
                // A normal return completes the result with null. A CancellationException cancels
                // it, and any other Exception fails it with that exception. Errors are not caught
                // and leave run().
                try {
                    (arg4 as TaskRunner).execute(arg1 as TaskInput)
                    (arg3 as CompletableResult).complete(null)
                } catch (e: CancellationException) {
                    (arg3 as CompletableResult).cancel()
                } catch (e: Exception) {
                    (arg3 as CompletableResult).fail(e)
                }
            }
            // --- OMID session Logic (CASE 4) ---
            4 -> {
                val url = arg2 as String
                arg1 as SessionRegistry
                try {
                    // The session info map is checked first and the ad session map only as a
                    // fallback, both keyed by the same url string.
                    val sessionInfo = (arg1.sessionInfos as ConcurrentHashMap<String, AdSessionInfo>)[url]
                    val adSession = (arg1.adSessions as Map<String, AdSession>)[url]
                    var omidSession: OmidAdSession? = null
                    if (sessionInfo != null) {
                        omidSession = sessionInfo.omidSession
                    }
                    if (omidSession == null && adSession != null) {
                        omidSession = adSession.getOmidManager()
                    }
                    val state = omidSession?.state ?: -1
                    // Bridge and container are attached only when the session's state is 2. A
                    // missing session yields -1, so it is skipped.
                    if (omidSession != null && state == 2) {
                        omidSession.attachBridge(arg3 as BridgeHost)
                        omidSession.attachContainer(arg4 as AdContainer)
                    }
                } catch (ignored: IllegalArgumentException) {
                    // An IllegalArgumentException from the lookup or attach calls ends here and is
                    // passed on with a fixed message instead of propagating.
                    c_2.u(
                        0,
                        0,
                        (c_2.f(15, "IllegalArgumentException when creating omid session").c as StringBuilder).toString(),
                        true
                    )
                }
            }
            // --- SQLite Logic (CASE 5) ---
            5 -> {
                val groups = (arg2 as QueryConfig).groups
                // Each group's queries run in turn against the same database. A query that fails
                // or returns no rows stores nothing, and the loop moves on to the next one.
                for (group in groups) {
                    group as QueryGroup
                    for ((key, sql) in group.queries) {
                        sql as String
                        val db = arg3 as SQLiteDatabase
                        var result: QueryResult? = null
                        try {
                            val cursor = db.rawQuery(sql, null)
                            try {
                                // A false moveToFirst() means an empty result set, so result stays
                                // null and no entry is made for this key.
                                if (cursor != null && cursor.moveToFirst()) {
                                    result = QueryResult()
                                    // Column metadata is captured once, then the do-while copies
                                    // every row, including the first. A three-row cursor calls
                                    // addRow three times.
                                    for (i in 0 until cursor.columnCount) {
                                        result.columns.add(ColumnInfo(i, cursor.getColumnName(i), cursor.getType(i)))
                                    }
                                    do {
                                        QueryResult.addRow(result, cursor)
                                    } while (cursor.moveToNext())
                                }
                            } finally {
                                // Closing in finally frees the cursor even when copying a row
                                // throws; the outer catches then handle that error.
                                cursor?.close()
                            }
                        } catch (e: SQLException) {
                            // SQL errors and any other Throwable are both swallowed after building
                            // a message, so one bad query does not stop the remaining ones.
                            val sb = c_2.f(15, "SQLException on execute query: ")
                            sb.u(e.toString())
                            c_2.u(0, 0, (sb.c as StringBuilder).toString(), true)
                        } catch (th: Throwable) {
                            val sb = c_2.f(15, "Error on execute query: ")
                            sb.u(th.toString())
                            c_2.u(0, 0, (sb.c as StringBuilder).toString(), true)
                        }
                        if (result != null) {
                            val store = arg4 as QueryResultStore
                            val keyedResult = KeyedQueryResult(key as String, result)
                            val results = store.results as ConcurrentHashMap<String, ArrayList<KeyedQueryResult>>
                            val name = group.name
                            // An existing list for the group gets the result appended, and
                            // continue skips the replacement below. For example, two successful
                            // queries in group g leave results[g] with two entries.
                            if (results.containsKey(name)) {
                                val list = results[name]
                                if (list != null) {
                                    list.add(keyedResult)
                                    continue
                                }
                            }
                            // Wrapping singletonList in an ArrayList keeps the stored list mutable
                            // for later appends.
                            results[name] = ArrayList(Collections.singletonList(keyedResult))
                        }
                    }
                }
                // The store and the ready flag are published before countDown(), so a thread
                // blocked on the latch can read them once it wakes.
                val releasable = Releasable.getInstance()
                releasable.store = arg4 as QueryResultStore
                releasable.ready = true
                (arg1 as CountDownLatch).countDown()
            }

            // --- SQLite Logic (CASE 6) ---
            6 -> {
                // A config that fails to parse as JSON becomes null, and the whole mode then does
                // nothing.
                val queryConfig = try {
                    QueryConfig(arg2 as AdJsonObject)
                } catch (e: JSONException) {
                    null
                }

                if (queryConfig != null) {
                    val eventStore = arg1 as AdEventStore
                    val callback = arg3 as QueryCallback
                    val context = arg4 as Context

                    // Locking on the event store keeps opening, upgrading and the callback from
                    // interleaving across threads that use the same store.
                    synchronized(eventStore) {
                        try {
                            val db = eventStore.database
                            // A null or closed handle is replaced by opening or creating the named
                            // database with mode 0.
                            if (db == null || !db.isOpen) {
                                eventStore.database = context.openOrCreateDatabase("adc_events_db", 0, null)
                            }

                            // When an upgrade to the config's version is needed, upgraded is true
                            // only if canUpgrade accepts the config and a helper exists, and only
                            // then is the helper reset.
                            if (eventStore.database.needUpgrade(queryConfig.version)) {
                                eventStore.upgraded = eventStore.canUpgrade(queryConfig) && eventStore.helper != null
                                if (eventStore.upgraded) eventStore.helper.reset()
                            } else {
                                eventStore.upgraded = true
                            }

                            // The callback receives the config only when upgraded is true, so a
                            // refused upgrade skips it.
                            if (eventStore.upgraded) callback.handle(queryConfig)
                        } catch (e: SQLiteException) {
                            // An SQLiteException from opening or upgrading is logged through the
                            // runtime's logger instead of propagating. The lock is still released
                            // when the block exits.
                            val sb = n_2(15)
                            sb.u("Database cannot be opened")
                            sb.u(e.toString())
                            val message = (sb.c as StringBuilder).toString()
                            AdRuntime.getInstance().getLogger().log(0, 1, message, true)
                        }
                    }
                }
            }

            7 -> {
                val scopeHost = arg2 as ScopeHost
                // The view is dropped from the host's tracked views before queuing. The actions
                // are copied into an array, so later changes to the map do not alter what was
                // enqueued.
                scopeHost.trackedViews.remove(arg3 as View)
                val dispatcher = scopeHost.dispatcher
                val owner = arg4 as ScopeOwner
                val actions = (arg1 as Map<*, ScopeAction>).values.toTypedArray()
                owner.taskQueue.enqueue(m_2(actions, dispatcher, owner, arg3, 2))
            }
            else -> {
                // Each axis is computed separately from the view's current width or height, so a
                // view that has not been laid out yet passes a size of 0.
                val target = arg3 as View
                val width = target.width
                val source = arg4 as PivotSource
                target.pivotX = LayoutUtils.computePivot(target, width, source.getPivot().pivotX, arg1 as ExpressionResolver)
                target.pivotY = LayoutUtils.computePivot(target, target.height, source.getPivot().pivotY, arg1 as ExpressionResolver)
            }
        }
    }
}
