/*
 * Bundles helpers for running JavaScript in a WebView with a protobuf serializer for key-value
 * preferences. runJavascript evaluates a script, and callOmidBridge builds a guarded omidBridge
 * call, sending it to the WebView's handler thread when needed. a decodes a stored message into a
 * preferences object keyed by name. b walks such an object back into a message and writes it to an
 * output, and both dispatch over seven value kinds. The remaining members supply a default value,
 * an initial value and an Int type check.
 */
package app.util

import a1.i_2
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import androidx.datastore.preferences.protobuf.d0_2
import androidx.datastore.preferences.protobuf.p_2
import events.EventHandler
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import options.IntOption
import settings.ValueType
import state.StateStore
import app.solver.g_2
import app.datastore.k_2
import app.datastore.q_2
import app.datastore2.h_2

class LinkUtils : LinkHandler, k_2, IntOption, EventHandler, ValueType {
    companion object {

        @JvmStatic
        fun runJavascript(webview: WebView?, code: String?) {
            // A null WebView or a null or empty script makes this a silent no-op.
            if (webview == null || TextUtils.isEmpty(code)) return
            try {
                webview.evaluateJavascript(code, null)
            } catch (t: IllegalStateException) {
                // If evaluateJavascript throws IllegalStateException, the same code is loaded as a
                // javascript: URL instead; neither path returns a result.
                webview.loadUrl("javascript: " + code)
            }
        }

        @JvmField
        val defaultHelper: LinkUtils = LinkUtils()
        @JvmField
        val preferencesSerializer: StateStore = StateStore()
        @JvmField
        val secondaryHelper: LinkUtils = LinkUtils()
        @JvmField
        val thirdHelper: h7.a_2 = h7.a_2(25)
        @JvmField
        val fourthHelper: h7.a_2 = h7.a_2(26)
        @JvmField
        val fifthHelper: LinkUtils = LinkUtils()

        @JvmField
        var instance: LinkUtils? = null
    }

    /**
     * Builds a call wrapped in a check for window.omidBridge, so pages without the bridge skip it.
     * A null argument becomes null, and non-strings use their string form. Strings starting with {
     * pass through unquoted, and other strings are wrapped in double quotes. For example,
     * methodName setState with params "ready" and 3 gives
     * if(window.omidBridge!==undefined){omidBridge.setState("ready",3)}.
     */
    fun callOmidBridge(webview: WebView?, methodName: String, vararg params: Any?) {
        if (webview != null) {
            val sb: StringBuilder = StringBuilder(128)
            sb.append("if(window.omidBridge!==undefined){omidBridge.")
            sb.append(methodName)
            sb.append("(")
            if (params.isNotEmpty()) {
                for (param in params) {
                    if (param == null) {
                        sb.append("null")
                    } else if (!(param is String)) {
                        sb.append(param)
                    } else {
                        val str: String = param.toString()
                        if (!str.startsWith("{")) {
                            sb.append('"')
                            sb.append(str)
                            sb.append('"')
                        } else {
                            sb.append(str)
                        }
                    }
                    sb.append(",")
                }
                // Drops the trailing comma left by the loop; with no params this is skipped, so
                // the call stays ().
                sb.setLength(sb.length - 1)
            }
            sb.append(")}")
            val command: String = sb.toString()
            val handler: Handler? = webview.getHandler()
            // Off the WebView's looper thread, the script is posted to its handler; on that
            // thread, or when there is no handler, it runs at once.
            if (handler != null && Looper.myLooper() != handler.getLooper()) {
                handler.post { runJavascript(webview, command) }
            } else {
                runJavascript(webview, command)
            }
        } else {
            val resultMessage: String = "The WebView is null for " + methodName
            // A null WebView only leads to a log line, and only when g9.a_2.a is true.
            if (g9.a_2.a && !TextUtils.isEmpty(resultMessage)) {
                Log.i("OMIDLIB", resultMessage)
            }
        }
    }

    // Parses the stored protobuf into preferences
    override fun a(stream: FileInputStream): Any {
        val preferencesProto: z0.f_2
        try {
            // A malformed stream surfaces as x0.a_2 wrapping the InvalidProtocolBufferException,
            // not as the protobuf exception itself.
            preferencesProto = z0.f_2.m(stream)
        } catch (e: InvalidProtocolBufferException) {
            throw x0.a_2(e)
        }
        val mutablePreferences = a1.a_2(false)
        mutablePreferences.b()
        val preferencesMap = preferencesProto.k()
        for (entry in preferencesMap.entries) {
            val name = entry.key as String
            val value = entry.value as z0.j_2
            val valueCase = value.y()
            // A value case of 0 maps to -1 and fails. Any other case is translated through the
            // i_2.a table, and each result from 1 to 7 stores the entry through a different
            // accessor. A result of 8, or one outside 1 to 8, throws.
            when (if (valueCase == 0) -1 else i_2.a[g_2.b(valueCase)]) {
                -1 -> throw x0.a_2("Value case is null.")
                1 -> mutablePreferences.c(a1.e_2(name), value.q())
                2 -> mutablePreferences.c(a1.e_2(name), value.t())
                3 -> mutablePreferences.c(a1.e_2(name), value.s())
                4 -> mutablePreferences.c(a1.e_2(name), value.u())
                5 -> mutablePreferences.c(a1.e_2(name), value.v())
                6 -> mutablePreferences.c(a1.e_2(name), value.w())
                // The list from x().l() is copied into a Set, so duplicate entries collapse to
                // one.
                7 -> mutablePreferences.c(a1.e_2(name), value.x().l().toSet())
                8 -> throw x0.a_2("Value not set.")
                else -> throw androidx.fragment.app.f0_2()
            }
        }
        // The result wraps a new mutable copy of the collected map, built with the flag true.
        return a1.a_2(Collections.unmodifiableMap(mutablePreferences.a).toMutableMap(), true)
    }

    // Writes the preferences as protobuf
    @Throws(IOException::class)
    override fun b(preferences: Any, output: q_2) {
        val preferencesMap = Collections.unmodifiableMap((preferences as a1.a_2).a)
        val builder = z0.f_2.l()
        for (entry in preferencesMap.entries) {
            val key = entry.key as a1.e_2
            val value = entry.value
            val name = key.a
            val protoValue: z0.j_2
            // Exactly Boolean, Float, Double, Int, Long, String and Set are handled, tested in
            // that order. Any other type throws IllegalStateException, and a null value throws
            // NullPointerException at value!!.
            if (value is Boolean) {
                val valueBuilder = z0.j_2.z()
                valueBuilder.c()
                z0.j_2.n(valueBuilder.c as z0.j_2, value)
                protoValue = valueBuilder.a() as z0.j_2
            } else if (value is Float) {
                val valueBuilder = z0.j_2.z()
                valueBuilder.c()
                z0.j_2.o(valueBuilder.c as z0.j_2, value)
                protoValue = valueBuilder.a() as z0.j_2
            } else if (value is Double) {
                val valueBuilder = z0.j_2.z()
                valueBuilder.c()
                z0.j_2.l(valueBuilder.c as z0.j_2, value)
                protoValue = valueBuilder.a() as z0.j_2
            } else if (value is Int) {
                val valueBuilder = z0.j_2.z()
                valueBuilder.c()
                z0.j_2.p(valueBuilder.c as z0.j_2, value)
                protoValue = valueBuilder.a() as z0.j_2
            } else if (value is Long) {
                val valueBuilder = z0.j_2.z()
                valueBuilder.c()
                z0.j_2.i(valueBuilder.c as z0.j_2, value)
                protoValue = valueBuilder.a() as z0.j_2
            } else if (value is String) {
                val valueBuilder = z0.j_2.z()
                valueBuilder.c()
                z0.j_2.j(valueBuilder.c as z0.j_2, value)
                protoValue = valueBuilder.a() as z0.j_2
            } else if (value is Set<*>) {
                val valueBuilder = z0.j_2.z()
                val setBuilder: z0.g_2 = h_2.m()
                setBuilder.c()
                // The set is cast unchecked to Set<String>, so its elements are taken to be
                // strings.
                @Suppress("UNCHECKED_CAST")
                h_2.j(setBuilder.c as h_2, value as Set<String>)
                valueBuilder.c()
                z0.j_2.k(valueBuilder.c as z0.j_2, setBuilder)
                protoValue = valueBuilder.a() as z0.j_2
            } else {
                throw IllegalStateException("PreferencesSerializer does not support type: " + value!!.javaClass.name)
            }
            builder.c()
            z0.f_2.j(builder.c as z0.f_2).put(name, protoValue)
        }
        val message: d0_2 = builder.a() as z0.f_2
        val serializedSize = message.a()
        // The buffer size is the serialized size capped at 4096: a 120-byte message uses 120, and
        // a 10000-byte message uses 4096.
        val bufferSize = if (serializedSize > 4096) 4096 else serializedSize
        val encoder = p_2(output, bufferSize)
        message.c(encoder)
        if (encoder.h > 0) {
            encoder.e0()
        }
    }

    /**
     * Each read creates a new a1.a_2 instance rather than returning a shared one.
     */
    override val defaultValue: Any
        get() = a1.a_2(true)

    // Opaque black
    override fun initialValue(): Any = -16777216

    /**
     * Accepts only Int, which matches the Int returned by initialValue.
     */
    override fun accepts(value: Any): Boolean = value is Int
}
