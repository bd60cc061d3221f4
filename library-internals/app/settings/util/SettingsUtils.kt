/*
 * Gathers unrelated helper roles behind one class. It builds compiler type objects, turning a
 * constructor, arguments and attributes into simple, flexible or error types and picking a member
 * scope by classifier kind. It loads native libraries through SoLoader under a shared read-write
 * lock, and retries when a load fails while the application's so source changes. It turns a
 * settings JSON object into Settings and builds image cache keys. Several interface methods are
 * fixed stubs that return null, empty values or a no-op disposable, or always throw.
 */
package app.settings.util

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.l_2
import ba.Disposable
import be.CallableMemberDescriptor
import be.ClassDescriptor
import be.ClassifierDescriptorWithScopes
import be.TypeAliasDescriptor
import ce.SharedState
import lambdas.TypeIntersectionScope
import com.facebook.soloader.SoLoader
import ee.AbstractClassDescriptor
import ee.ModuleAwareClassDescriptor
import ef.IntegerLiteralTypeConstructor
import app.util.SimpleCacheKey
import gf.DescriptorUtils
import java.io.IOException
import jf.MemberScope
import k7.FeatureFlags
import k7.Settings
import k7.SettingsJsonTransform
import kc.ParsingErrorLogger
import kc.ParsingException
import lc.ExpressionResolver
import mb.Evaluable
import mf.ErrorReporter
import mf.FlexibleTypeDeserializer
import nh.StringArrayProvider
import app.support.SessionSettings
import o3.CloseableImage
import oe.RawTypeImpl
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.json.JSONException
import org.json.JSONObject
import p2.WebViewProviderFactory
import qf.ClassDescriptorRef
import qf.FlexibleTypeImpl
import qf.IntersectionTypeConstructor
import qf.KotlinType
import qf.RefinedSimpleTypeFactory
import qf.ScopedSimpleTypeFactory
import qf.SimpleType
import qf.SimpleTypeImpl
import qf.SimpleTypeWithAttributes
import qf.TypeAttributes
import qf.TypeConstructorSubstitution
import qf.UnwrappedType
import rf.DefaultKotlinTypeRefiner
import rf.KotlinTypeRefiner
import sf.ErrorScopeKind
import sf.ErrorTypeFactory
import sf.ErrorTypeKind
import t4.ImageWithSize
import t7.CurrentTimeProvider
import ue.TypeProto
import v4.ImageRequest
import wb.TypeHelper
import wb.ValueValidator
import app.datastore.InitializerApi
import app.datastore.MigrationsUpdate
import xe.JvmTypeExtensions
import xf.DescriptorNeighbors
import z4.NativeLoaderDelegate
import z4.SystemLibraryLoader

class SettingsUtils() : CacheKeyFactory, DescriptorNeighbors, ValueDescriptor, NativeLoaderDelegate, SettingsJsonTransform, FlexibleTypeDeserializer, ExpressionResolver, StringArrayProvider, WebViewProviderFactory, ErrorReporter, CurrentTimeProvider {

    /**
     * The argument is ignored and nothing is stored.
     */
    constructor(source: Any?) : this()

    @Throws(JSONException::class)
    constructor(json: JSONObject, type: Int) : this() {
        if (type != 1) {
            json.getInt("percentageDiscount")
        } else {
            json.getLong("preorderReleaseTimeMillis")
            json.getLong("preorderPresaleEndTimeMillis")
        }
    }

    companion object {
        @JvmField
        var current: SettingsUtils? = null

        @JvmField
        val INSTANCE: SettingsUtils = SettingsUtils()

        @JvmField
        val SHARED_STATE: SharedState = SharedState()

        @JvmField
        val DEFAULT: SettingsUtils = SettingsUtils()

        @JvmField
        val EMPTY_STRING_ARRAY: Array<String> = emptyArray()

        @JvmField
        val SHARED: SettingsUtils = SettingsUtils()

        // Applies the migrations, then runs every collected clean-up, keeping the first failure and suppressing later ones
        @JvmStatic
        suspend fun invokeAll(settingsUtils: SettingsUtils, tasks: List<*>, coroutineContext: InitializerApi) {
            // MigrationsUpdate is given this list so it can add clean-up lambdas while the
            // migrations run; the list is drained only after updateData returns. For example, if
            // three clean-ups run and the second and third fail, the second's error is thrown with
            // the third attached as suppressed. The first one still runs to completion.
            val cleanUps = ArrayList<suspend () -> Any?>()
            coroutineContext.updateData(MigrationsUpdate(tasks, cleanUps, null))
            var cleanUpFailure: Throwable? = null
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    if (cleanUpFailure == null) {
                        cleanUpFailure = e
                    } else {
                        cleanUpFailure.addSuppressed(e)
                    }
                }
            }
            if (cleanUpFailure != null) {
                throw cleanUpFailure
            }
        }

        @JvmStatic
        fun flexibleType(lowerBound: SimpleType, upperBound: SimpleType): UnwrappedType = if (lowerBound == upperBound) lowerBound else FlexibleTypeImpl(lowerBound, upperBound)

        @JvmStatic
        fun integerLiteralType(attributes: TypeAttributes, constructor: IntegerLiteralTypeConstructor): SimpleType = createSimpleType(emptyList<Any?>(), ErrorTypeFactory.createErrorScope(ErrorScopeKind.INTEGER_LITERAL_TYPE_SCOPE, true, "unknown integer literal type"), attributes, constructor, false)

        @JvmStatic
        fun simpleType(attributes: TypeAttributes, descriptor: ClassifierDescriptorWithScopes, arguments: List<*>): SimpleType = computeSimpleType(attributes, descriptor.getTypeConstructor(), arguments)

        @JvmStatic
        fun computeSimpleType(attributes: TypeAttributes, constructor: ClassDescriptorRef, arguments: List<*>, z: Boolean = false, kotlinTypeRefiner: KotlinTypeRefiner? = null): SimpleType {
            // Fast path: with no attributes, no arguments, a false flag and a known declaration,
            // the classifier's cached default type is returned, and no scope or refiner is built.
            if (attributes.isEmpty() && arguments.isEmpty() && !z && constructor.getDeclarationDescriptor() != null) {
                return (constructor.getDeclarationDescriptor()!!).getDefaultType()
            }
            var refiner = kotlinTypeRefiner
            val classifier = (constructor.getDeclarationDescriptor())

            // The first matching branch wins, so a type alias takes its default type's scope
            // before the later checks are tried.
            val memberScope: MemberScope = when (classifier) {
                is TypeAliasDescriptor -> classifier.getDefaultType().getMemberScope()
                is ClassifierDescriptorWithScopes -> {
                    // With no refiner passed in, the module's own refiner is used for the
                    // module-aware scope calls, or DefaultKotlinTypeRefiner if it has none.
                    if (refiner == null) {
                        refiner = DescriptorUtils.getKotlinTypeRefiner(DescriptorUtils.getModule(classifier))
                            ?: DefaultKotlinTypeRefiner
                    }
                    // Without arguments the unsubstituted scope is used; otherwise the arguments
                    // are bound to the constructor's parameters first. Only a
                    // ModuleAwareClassDescriptor receives the refiner, and other classifiers take
                    // the plain overload.
                    if (arguments.isEmpty()) {
                        (classifier as? ModuleAwareClassDescriptor)?.getUnsubstitutedMemberScope(refiner) ?: classifier.getUnsubstitutedMemberScope()
                    } else {
                        val substitution = TypeConstructorSubstitution.create(constructor, arguments)
                        (classifier as? ModuleAwareClassDescriptor)?.getMemberScope(substitution, refiner) ?: classifier.getMemberScope(substitution)
                    }
                }
                is ClassDescriptor -> ErrorTypeFactory.createErrorScope(ErrorScopeKind.SCOPE_FOR_ABBREVIATION_TYPE, true, classifier.getName().toString())
                else -> {
                    // A null classifier also reaches this branch, so only intersection
                    // constructors are accepted without a declaration.
                    if (constructor !is IntersectionTypeConstructor) {
                        throw IllegalStateException("Unsupported classifier: $classifier for constructor: $constructor")
                    }
                    TypeIntersectionScope.create("member scope for intersection type", constructor.intersectedTypes)
                }
            }

            // The refined factory is handed over as a function, so refinement against another
            // module happens only if the type is later refined.
            return createRefinableSimpleType(attributes, constructor, arguments, z, memberScope, RefinedSimpleTypeFactory(constructor, arguments, attributes, z, 0))
        }

        /**
         * Attributes are added through a wrapper only when non-empty, so the plain SimpleTypeImpl
         * stays unwrapped in the common case.
         */
        @JvmStatic
        fun createSimpleType(arguments: List<*>, memberScope: MemberScope, attributes: TypeAttributes, constructor: ClassDescriptorRef, z: Boolean): SimpleType = SimpleTypeImpl(constructor, arguments, z, memberScope, ScopedSimpleTypeFactory(arguments, memberScope, attributes, constructor, z))
                .let { if (attributes.isEmpty()) it else SimpleTypeWithAttributes(it, attributes) }

        @JvmStatic
        fun createRefinableSimpleType(attributes: TypeAttributes, constructor: ClassDescriptorRef, arguments: List<*>, z: Boolean, memberScope: MemberScope, refinedTypeFactory: (KotlinTypeRefiner) -> SimpleType?): SimpleType = SimpleTypeImpl(constructor, arguments, z, memberScope, refinedTypeFactory)
                .let { if (attributes.isEmpty()) it else SimpleTypeWithAttributes(it, attributes) }
    }

    /**
     * For the platform-type id, the raw extension on the proto chooses a raw type; otherwise
     * flexibleType is used, and it may collapse equal bounds. Any other id yields an error type
     * that carries the id and both bounds as strings.
     */
    override fun create(proto: TypeProto, flexibleId: String, lowerBound: SimpleType, upperBound: SimpleType): KotlinType = when (flexibleId) {
        "kotlin.jvm.PlatformType" -> if (proto.hasExtension(JvmTypeExtensions.isRaw)) RawTypeImpl(lowerBound, upperBound) else flexibleType(lowerBound, upperBound)
        else -> ErrorTypeFactory.createErrorType(ErrorTypeKind.ERROR_FLEXIBLE_TYPE, flexibleId, "$lowerBound", "$upperBound")
    }

    override fun getNeighbors(current: Any?): Iterable<*> {
        // Throws ClassCastException for anything but a CallableMemberDescriptor. Overrides are
        // read from the original descriptor, not from a substituted copy.
        val descriptor = current as CallableMemberDescriptor
        return descriptor.getOriginal().getOverriddenDescriptors()
    }

    /**
     * Always returns null, whatever the expression or converter.
     */
    override fun get(expressionKey: String, rawExpression: String, evaluable: Evaluable?, converter: ((Any?) -> Any?)?, validator: ValueValidator, fieldType: TypeHelper, logger: ParsingErrorLogger): Any? = null

    override fun createWebView(view: WebView?): WebViewProviderBoundaryInterface {
        // Always throws.
        throw UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily")
    }

    override fun loadLibrary(shortName: String): Boolean {
        var loadResult: Boolean? = null
        // Checked once without the lock and again under the read lock, so a concurrent change
        // between the two checks is seen.
        if (SoLoader.d == null) {
            val lock = SoLoader.c
            lock.readLock().lock()
            try {
                if (SoLoader.d == null) {
                    // On Android, failing the SoLoader.k() check stops loading with
                    // IllegalStateException.
                    if ("http://www.android.com/" == System.getProperty("java.vendor.url")) {
                        if (!SoLoader.k()) {
                            throw IllegalStateException("SoLoader.init() not yet called")
                        }
                    } else {
                        // Not running on Android: let the JVM load the library
                        synchronized(SoLoader::class.java) {
                            // Names already present in SoLoader.h are skipped, so a second call
                            // for the same name returns false without loading again.
                            val needsLoad = !SoLoader.h.contains(shortName)
                            if (needsLoad) {
                                System.loadLibrary(shortName)
                            }
                            loadResult = needsLoad
                        }
                    }
                }
            } finally {
                lock.readLock().unlock()
            }
        }
        val result = loadResult
        // A non-null result means the off-Android branch handled the call, and the SoLoader path
        // below is skipped.
        if (result != null) {
            return result
        }
        if (!SoLoader.k) {
            return SystemLibraryLoader.loadLibrary(shortName)
        }
        // Maps the short name to the platform file name, for example "foo" to "libfoo.so" on Linux
        // and Android.
        val soName = System.mapLibraryName(shortName)
        var loaded = false
        var retry: Boolean
        do {
            retry = false
            try {
                loaded = SoLoader.l(soName, shortName, 0, null)
            } catch (e: UnsatisfiedLinkError) {
                val version = SoLoader.e
                // Sampled before taking the write lock, so the later comparison shows whether the
                // counter moved, whether here or on another thread.
                val versionBefore = version.get()
                val lock = SoLoader.c
                lock.writeLock().lock()
                try {
                    // Retry when the application's so source changed while loading
                    if (SoLoader.g != null && SoLoader.g.c()) {
                        Log.w("SoLoader", "sApplicationSoSource updated during load: $soName, attempting load again.")
                        version.getAndIncrement()
                        retry = true
                    }
                } catch (ioException: IOException) {
                    // An IOException from the so source check is rethrown unchecked, and the write
                    // lock is still released by finally.
                    throw RuntimeException(ioException)
                } finally {
                    lock.writeLock().unlock()
                }
                // If the counter did not move, the original link error is rethrown. If it moved
                // but retry was not set here, the error is dropped and the loop ends, returning
                // the current value of loaded.
                if (version.get() == versionBefore) {
                    throw e
                }
            }
        } while (retry)
        return loaded
    }

    /**
     * Registers nothing; the returned disposable is the fixed NULL value.
     */
    override fun subscribeToExpression(rawExpression: String, variableNames: List<*>?, callback: l_2?): Disposable = Disposable.NULL

    /**
     * The value must be both a CloseableImage and an ImageWithSize, or a ClassCastException is
     * thrown.
     */
    override fun getSizeInBytes(value: Any?): Int = ((value as CloseableImage) as ImageWithSize).getSizeInBytes()

    override fun reportIncompleteHierarchy(descriptor: AbstractClassDescriptor, unresolvedClasses: ArrayList<*>?) {
        // Always throws, so an unresolved superclass stops descriptor building.
        throw IllegalStateException("Incomplete hierarchy for class ${descriptor.getName()}, unresolved classes $unresolvedClasses")
    }

    override fun getStatics(): StaticsBoundaryInterface {
        throw UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily")
    }

    /**
     * Parsing failures are ignored.
     */
    override fun notifyResolveFailed(e: ParsingException) {}

    override fun reportCannotInferVisibility(descriptor: CallableMemberDescriptor) {
        throw IllegalStateException("Cannot infer visibility for $descriptor")
    }

    /**
     * Returns the shared empty array, so no new array is allocated per call.
     */
    override fun getStrings(): Array<String> = EMPTY_STRING_ARRAY

    @Throws(JSONException::class)
    override fun buildFromJson(settingsUtils: SettingsUtils, json: JSONObject): Settings {
        json.optInt("settings_version", 0)
        // Defaults to 3600 seconds when absent.
        val cacheDuration = json.optInt("cache_duration", 60 * 60)
        val onDemandUploadRatePerMinute = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepDurationSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        // The session block is optional. With an empty object the limit falls back to 8.
        val sessionData = if (json.has("session")) {
            SessionSettings(json.getJSONObject("session").optInt("max_custom_exception_events", 8))
        } else {
            SessionSettings(JSONObject().optInt("max_custom_exception_events", 8))
        }

        // Unlike session, features is required, and getJSONObject throws JSONException when it is
        // missing.
        val featuresJson = json.getJSONObject("features")
        val featuresData = FeatureFlags(
                featuresJson.optBoolean("collect_reports", true),
                featuresJson.optBoolean("collect_anrs", false),
                featuresJson.optBoolean("collect_build_ids", false)
        )

        // A present expires_at is used unchanged. Otherwise the default 3600 seconds gives 3600 ×
        // 1000 = 3,600,000 ms added to the current time.
        val expiresAt = if (json.has("expires_at")) {
            json.optLong("expires_at")
        } else {
            cacheDuration.toLong() * 1000L + System.currentTimeMillis()
        }

        return Settings(expiresAt, sessionData, featuresData, onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds)
    }

    /**
     * Resize, rotation and decode options are part of the key, so the same URI decoded at two
     * sizes is cached as two entries.
     */
    fun getBitmapCacheKey(request: ImageRequest, callerContext: Any?): BitmapMemoryCacheKey {
        val sourceString = request.sourceUri.toString()
        val rotationOptions = request.rotationOptions
        val imageDecodeOptions = request.imageDecodeOptions
        val resizeOptions = request.resizeOptions
        val cacheKey = BitmapMemoryCacheKey(sourceString, resizeOptions, rotationOptions, imageDecodeOptions)
        // Set after construction, so it rides along with the key without being passed to the
        // constructor.
        cacheKey.callerContext = callerContext
        return cacheKey
    }

    fun getEncodedCacheKey(request: ImageRequest, callerContext: Any?): SimpleCacheKey {
        val sourceUri: Uri = request.sourceUri
        // Only the URI string forms the key, so requests that differ only in resize or rotation
        // share one encoded entry.
        return SimpleCacheKey(sourceUri.toString())
    }
}
