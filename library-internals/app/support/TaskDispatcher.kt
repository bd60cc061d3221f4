/*
 * Bundles many small callbacks into one class whose integer type selects the behaviour of each
 * interface method. apply does database work: it queries transport contexts and reads that cursor
 * through a second instance with type 13, wraps open and lock time-outs in LockException, and
 * reduces cursors to a long, a flag, a list of event contexts or one concatenated byte array.
 * parse reads JSON report pieces such as attachments and parameter assignments. accepts and
 * isValid check for non-negative numbers and non-empty strings or lists.
 */
package app.support

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.JsonReader
import callbacks.Callback
import com.google.android.material.textfield.y_2
import com.google.firebase.components.ComponentRegistrar
import components.RegistrarProcessor
import eventcontext.EventContext
import forms.AccountForm
import forms.DetailsForm
import forms.ListForm
import forms.SelectionForm
import listeners.EventInfo
import listeners.EventListener
import persistence.EventStore
import persistence.StoreFunction
import priority.PriorityMapping
import reportparse.ObjectParser
import reportparse.ReportJson
import reports.AssignmentBuilder
import reports.Attachment
import reports.VariantRef
import synchronization.LockException
import tasks.FailureListener
import transport.Transform
import validation.ListValidator
import validation.ValuePredicate
import java.io.IOException
import java.util.ArrayList

class TaskDispatcher(@JvmField val type : Int):
    RegistrarProcessor,
    Transform,
    StoreFunction,
    y_2,
    FailureListener,
    Callback,
    EventListener,
    ObjectParser,
    ValuePredicate,
    ListValidator {

    /**
     * Ignores type and returns the registrar's own component list.
     */
    override fun processRegistrar(registrar: ComponentRegistrar): List<*> {
        return registrar.components
    }

    override fun apply(p0: Any?): Any? {
        when (type) {
            9 ->{
                val database = p0 as SQLiteDatabase
                val format = EventStore.defaultFormat
                val query = "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id"
                // The cursor of context rows goes to EventStore.withCursor together with a type 13
                // instance, which turns each row into an event context. Columns 1 to 3 of the
                // query are the backend name, the priority and the extras that the type 13 branch
                // reads.
                return EventStore.withCursor(database.rawQuery(query, arrayOf<String>()), TaskDispatcher(13)) as List<*>
            }
            10 -> {
                val throwable = p0 as Throwable
                val format = EventStore.defaultFormat
                // Never returns; the given throwable becomes the LockException's cause.
                throw LockException("Timed out while trying to open db.", throwable);
            }
            11 -> {
                val cursor = p0 as Cursor
                val format = EventStore.defaultFormat
                // Reads column 0 of the first row. An empty cursor yields 0 rather than null,
                // unlike type 14.
                return if(cursor.moveToNext()) cursor.getLong(0) else 0L
            }
            12 -> {
                val t = p0 as Throwable
                val format = EventStore.defaultFormat
                throw LockException("Timed out while trying to acquire the lock.", t);
            }
            13 -> {
                val cursor = p0 as Cursor
                val format = EventStore.defaultFormat
                val persistedEvents: MutableList<Any?> = ArrayList()
                while(cursor.moveToNext()){
                    val builder = EventContext.builder()
                    // Column 1 is read as a string, and the integer in column 2 is mapped through
                    // PriorityMapping before it is passed to the builder.
                    builder.G(cursor.getString(1))
                    builder.H(PriorityMapping.toPriority(cursor.getInt(2)))
                    val blob: String? = cursor.getString(3)
                    // Extras are stored as Base64 text and decoded with default flags. A null
                    // column leaves the decoded value null instead of failing.
                    builder.d = if(blob == null) null else Base64.decode(blob, 0)
                    persistedEvents.add(builder.i())
                }
                return persistedEvents
            }
            14 -> {
                val cursor = p0 as Cursor
                val format = EventStore.defaultFormat
                // Works like type 11, except that a cursor with no row gives null, so callers can
                // tell a missing value from 0.
                return if(cursor.moveToNext()) cursor.getLong(0) else null
            }
            15 -> {
                val cursor = p0 as Cursor
                val format = EventStore.defaultFormat
                // True when the query matched at least one row; the cursor position is not moved.
                return cursor.count > 0
            }
            16 -> {
                var cursor = p0 as Cursor
                return cursor.moveToNext()
            }
            else -> {
                val cursor = p0 as Cursor
                val format = EventStore.defaultFormat
                // Collects every blob from column 0 first and sums their lengths, so the result is
                // allocated once at its final size.
                var current = 0;
                val initialData: MutableList<ByteArray> = ArrayList()
                while(cursor.moveToNext()){
                    val bytes: ByteArray = cursor.getBlob(0)
                    initialData.add(bytes)
                    current += bytes.size
                }

                val result = ByteArray(current);
                var offset = 0;

                for(i in initialData.indices){
                    val array: ByteArray = initialData[i]
                    // Each blob is placed right after the previous one. With blobs of 3 and 5
                    // bytes, the result has 8 bytes and the second blob starts at offset 3.
                    System.arraycopy(array, 0, result, offset, array.size)
                    offset += array.size
                }
                return result
            }
        }
    }

    @Throws(IOException::class)
    override fun parse(reader: JsonReader): Any? {
        // Types 25 and 28 and the default case delegate to ReportJson; only 26 and 27 parse
        // objects here.
        when (type) {
            25 -> return ReportJson.parseObject(reader)
            26 -> {
                val transform = ReportJson.transform
                var contents: ByteArray? = null
                var filename: String? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    // Keys may come in any order and unknown keys are skipped. A repeated key
                    // overwrites the earlier value. Contents arrive as Base64 text decoded with
                    // NO_WRAP.
                    when (reader.nextName()) {
                        "filename" -> filename = reader.nextString()
                            ?: throw NullPointerException("Null filename")
                        "contents" -> contents =
                            Base64.decode(reader.nextString(), Base64.NO_WRAP)
                                ?: throw NullPointerException("Null contents")
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Both properties are required. Otherwise the names of the absent ones are
                // appended to a builder, for example " filename contents" when neither appeared,
                // and passed with the prefix into an IllegalStateException.
                if (filename != null && contents != null) {
                    return Attachment(filename, contents)
                }
                val missing = StringBuilder()
                if (filename == null) {
                    missing.append(" filename")
                }
                if (contents == null) {
                    missing.append(" contents")
                }
                throw IllegalStateException(androidx.appcompat.app.c_2.l("Missing required properties:", missing))
            }
            27 -> {
                val transform = ReportJson.transform
                val builder = AssignmentBuilder()
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "parameterKey" -> builder.parameterKey = reader.nextString()
                            ?: throw NullPointerException("Null parameterKey")
                        "templateVersion" -> {
                            builder.templateVersion = reader.nextLong()
                            // Sets bit 1 of setFlags to mark that templateVersion was read, and
                            // keeps any other bits.
                            builder.setFlags = builder.setFlags or 1
                        }
                        "rolloutVariant" -> {
                            // rolloutVariant is a nested object that must carry both rolloutId and
                            // variantId. Otherwise parsing fails with the same missing-properties
                            // error built for the absent names.
                            reader.beginObject()
                            var rolloutId: String? = null
                            var variantId: String? = null
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "variantId" -> variantId = reader.nextString()
                                        ?: throw NullPointerException("Null variantId")
                                    "rolloutId" -> rolloutId = reader.nextString()
                                        ?: throw NullPointerException("Null rolloutId")
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                            if (rolloutId != null && variantId != null) {
                                builder.variant = VariantRef(rolloutId, variantId)
                            } else {
                                val missing = StringBuilder()
                                if (rolloutId == null) {
                                    missing.append(" rolloutId")
                                }
                                if (variantId == null) {
                                    missing.append(" variantId")
                                }
                                throw IllegalStateException(androidx.appcompat.app.c_2.l("Missing required properties:", missing))
                            }
                        }
                        "parameterValue" -> builder.parameterValue = reader.nextString()
                            ?: throw NullPointerException("Null parameterValue")
                        else -> reader.skipValue()
                    }
                }
                reader.endObject();
                // Properties absent from the JSON stay unset on the builder when build() is
                // called.
                return builder.build()
            }
            28 -> return ReportJson.parseEntry(reader)
            else -> return ReportJson.parseEntry(reader)
        }
    }

    override fun accepts(p0: Any?): Boolean {
        when (type) {
            // Types 0 to 2 accept a Long of zero or more. Every other type casts its input to
            // String and accepts any non-empty string, so "" fails and "a" passes.
            0 -> return (p0 as Long) >= 0
            1 -> return (p0 as Long) >= 0
            2 -> return (p0 as Long) >= 0
            4 -> {
                val s = p0 as String
                val fieldGroup = AccountForm.fieldGroup
                return s.length >= 1
            }
            6 -> {
                val s = p0 as String
                val fieldGroup = AccountForm.fieldGroup
                return s.length >= 1
            }
            8 -> {
                val s = p0 as String
                val fieldGroup = AccountForm.fieldGroup
                return s.length >= 1
            }
            9 -> {
                val s = p0 as String
                val ruleSet = DetailsForm.ruleSet
                return s.length >= 1
            }
            10 -> {
                val s = p0 as String
                val ruleSet = DetailsForm.ruleSet
                return s.length >= 1
            }
            11 -> {
                val s = p0 as String
                val ruleSet = DetailsForm.ruleSet
                return s.length >= 1
            }
            12 -> {
                val s = p0 as String
                val ruleSet = DetailsForm.ruleSet
                return s.length >= 1
            }
            13 -> {
                val s = p0 as String
                val ruleSet = DetailsForm.ruleSet
                return s.length >= 1
            }
            14 -> {
                val s = p0 as String
                val ruleSet = DetailsForm.ruleSet
                return s.length >= 1
            }
            16 -> {
                val s = p0 as String
                val fieldGroup = ListForm.fieldGroup
                return s.length >= 1
            }
            20 -> {
                val s = p0 as String
                val ruleSet = SelectionForm.ruleSet
                return s.length >= 1
            }
            22 -> return (p0 as String).length >= 1
            23 -> return (p0 as String).length >= 1
            24 -> return (p0 as String).length >= 1
            26 -> return (p0 as String).length >= 1
            27 -> return (p0 as String).length >= 1
            28 -> return (p0 as String).length >= 1
            else -> return (p0 as String).length >= 1
        }
    }

    override fun onFailure(exception: Exception?) {
    }

    override fun onEvent(event: EventInfo?) {

    }

    /**
     * Every type accepts a list with at least one element and rejects an empty list.
     */
    override fun isValid(list: List<*>): Boolean {
        when (type) {
            17 -> {
                val fieldGroup = ListForm.fieldGroup
                return list.size >= 1
            }
            else -> {
                val ruleSet = SelectionForm.ruleSet
                return list.size >= 1
            }
        }
    }
}
