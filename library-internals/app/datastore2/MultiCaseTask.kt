/*
 * Bundles many unrelated small computations behind one zero-argument function object. invoke
 * switches on kind and casts owner and argument to whatever that branch needs. Several kinds share
 * a helper such as createFile, computeList, resolveAnnotatedType, computeDefaultType or
 * performAction, and each helper switches on kind again to pick its own case, so a kind routed to
 * a helper must be handled there too or it lands in that helper's else branch. A wrong owner or
 * argument type fails with ClassCastException only when the task is invoked, not when it is
 * constructed.
 */
package app.datastore2

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.u_2
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.n_2
import androidx.lifecycle.y0
import app.actions.ActionDispatcher
import app.adcolony.ContextHolder
import app.annotations.AnnotationSet
import app.builtinnames.BuiltInTypeEntry
import app.builtins.BuiltInClassFactory
import app.builtins.BuiltInMemberScope
import app.builtins.BuiltInsCustomization
import app.builtins.PlatformBuiltIns
import app.cache.ComputedCache
import app.caching.LazyStorage
import app.classes.MissingClasses
import app.composite.CompositeTransformer
import app.config.TransformerConfig
import app.core.ResolutionError
import app.datastore.DeferredTask
import app.descriptors.Annotatable
import app.descriptors.ClassCategory
import app.descriptors.ClassInfo
import app.descriptors.ConstructorInfo
import app.descriptors.DeclarationInfo
import app.descriptors.FunctionInfo
import app.descriptors.ModalityKind
import app.descriptorutils.DescriptorLookup
import app.deserialization.ComponentBundle
import app.deserialization.MemberReader
import app.deserialized.DeserializedClassInfo
import app.entries.CachedValue
import app.errorhandling.DefaultErrorTransformer
import app.errors.ErrorTransformer
import app.expressions.ValueResolver
import app.impl.SimpleClassInfo
import app.items.ItemSource
import app.items.ValueItem
import app.javamodel.JavaTypeParam
import app.javaresolve.JavaComponentSet
import app.javaresolve.TypeParameterLookup
import app.javaresolve.TypeParameterSource
import app.lazyjava.JavaPackageInfo
import app.lazyjava.LazyJavaClassInfo
import app.lazyjava.LazyTypeParameterInfo
import app.mapping.ClassNameMapper
import app.model.ActionModel
import app.model.ConditionModel
import app.naming.SimpleName
import app.parsing.ParseRule
import app.parsing.Parser
import app.proto.TypeMessage
import app.proto.TypeParameterMessage
import app.providers.ValueProvider
import app.qualifiers.QualifierSet
import app.refinement.RefinableConstructor
import app.refinement.Refiner
import app.reflect.ArgumentTypeProvider
import app.reflect.DescriptionLambdas
import app.reflect.ParameterizedTypesProvider
import app.reflect.ReflectFunction
import app.reflect.ReflectType
import app.reflect.SignatureMapper
import app.reporting.IssueReporter
import app.resolve.InlineClassChecks
import app.resolving.NameTable
import app.search.ClassSearch
import app.serial.ValueSerializer
import app.storage.CursorSnapshot
import app.storage.JsonStorage
import app.tracking.IssueTracker
import app.typemodel.TypeMarkerInfo
import app.types.AbstractConstructorInfo
import app.types.DeferredType
import app.types.SimpleTypeInfo
import app.types.SupertypeSnapshot
import app.types.UnwrappedTypeInfo
import app.views.HostView
import org.json.JSONObject
import java.io.File
import java.nio.charset.StandardCharsets
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance

/**
 * owner and argument are untyped and their meaning depends entirely on kind; kind 0, for example,
 * expects a Context and a DataStoreDelegate, while kind 7 expects a ParseRule and a Parser.
 */
class MultiCaseTask(
    val kind: Int,
    val owner: Any?,
    val argument: Any?,
) : () -> Any? {

    /**
     * Returns Any? because every branch yields a different type; the action kinds return Unit.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // Kinds 0 and 8 both reach createFile, which chooses the directory and file name by
            // kind.
            0  -> createFile()
            8  -> createFile()
            7  -> {
                val rule = owner as ParseRule
                val parser = argument as Parser
                // The rule matches against the parser's input first, then the parser is moved to
                // wherever the input's position ended, so both agree before the result is
                // returned.
                val result = rule.match(parser.input)
                parser.moveTo(parser.input.position)
                result
            }
            28 -> computeList()
            24 -> computeList()
            25 -> computeList()
            26 -> computeList()
            // The deferred type's compute function is invoked on every call to this branch before
            // the result is refined.
            27 -> (owner as Refiner).refine((argument as DeferredType).compute.invoke() as TypeMarkerInfo)
            13 -> {
                val annotationClass = owner as Class<*>
                val values = argument as Map<*, *>
                val builder = StringBuilder()
                builder.append('@')
                builder.append(annotationClass.canonicalName)
                // Entries are rendered by DescriptionLambdas.annotationArgument and joined with ",
                // " inside parentheses, so class a.B with two entries yields "@a.B(" plus both
                // rendered entries plus ")", and an empty map still yields "@a.B()".
                values.entries.joinTo(builder, ", ", "(", ")", transform = DescriptionLambdas.annotationArgument)
                builder.toString()
            }
            10 -> {
                // With no external provider only the default transformer is returned; otherwise
                // the provider's transformer takes slot 0 and the default takes slot 1 of a
                // two-slot array, wrapped in a CompositeTransformer.
                val externalTransformer = owner as ValueProvider?
                if (externalTransformer == null) {
                    val config = argument as TransformerConfig
                    DefaultErrorTransformer(config.reporter as IssueReporter, config.tracker as IssueTracker)
                } else {
                    val transformers = arrayOfNulls<ErrorTransformer>(2)
                    transformers[0] = externalTransformer.get() as ErrorTransformer
                    val config = argument as TransformerConfig
                    transformers[1] = DefaultErrorTransformer(config.reporter as IssueReporter, config.tracker as IssueTracker)
                    CompositeTransformer(transformers)
                }
            }
            15 -> {
                val builtIns = owner as PlatformBuiltIns
                val module = builtIns.getBuiltInsModule()
                BuiltInsCustomization(module, argument as LazyStorage, DeferredTask(builtIns, 22))
            }
            3  -> {
                // index is a shared mutable counter that stops on the found ValueItem without
                // moving past it, so repeated calls return the same item until the caller advances
                // it. Example: items [A, V(5)] with index 0 leaves index at 1 and returns 5. With
                // no ValueItem left, index ends at the list size and null is returned.
                val index = owner as Ref.IntRef
                val source = argument as ItemSource
                // skip ahead to the next value item
                while (index.element < source.items().size && source.items()[index.element] !is ValueItem) {
                    index.element++
                }
                (source.items().getOrNull(index.element) as? ValueItem)?.value
            }
            11 -> {
                val function = owner as ReflectFunction
                val container = function.container
                val name = argument as String
                val signature = function.signature
                val members: Collection<Any?>
                val matching: List<Any?>
                // "<init>" selects the container's constructors; any other name selects the
                // functions with that simple name. Either way a candidate matches only when its
                // mapped JVM signature equals the function's stored signature.
                if (name == "<init>") {
                    members = container.constructorDescriptors().toList()
                    matching = members.filter { member ->
                        val constructor = member as ConstructorInfo
                        val memberSignature = if (constructor.isPrimary()) {
                            val classifier = constructor.getContainer()
                            // Primary constructors of inline classes must map to
                            // "constructor-impl(...)V", and the require throws
                            // IllegalArgumentException otherwise. The trailing V is then replaced
                            // by the class descriptor from ClassNameMapper, so
                            // "constructor-impl(I)V" becomes "constructor-impl(I)" followed by
                            // that descriptor.
                            if (InlineClassChecks.isInlineClass(classifier)) {
                                val jvmSignature = SignatureMapper.mapSignature(constructor).asString()
                                require(jvmSignature.startsWith("constructor-impl") && jvmSignature.endsWith(")V")) {
                                    "Invalid signature of $constructor: $jvmSignature"
                                }
                                // The !! throws NullPointerException if the constructor's
                                // container has no class reference.
                                val classRef = DescriptorLookup.classRefOf(constructor.getContainer())!!
                                jvmSignature.removeSuffix("V") + ClassNameMapper.mapToDescriptor(classRef.asString())
                            } else {
                                SignatureMapper.mapSignature(constructor).asString()
                            }
                        } else {
                            SignatureMapper.mapSignature(constructor).asString()
                        }
                        memberSignature == signature
                    }
                } else {
                    members = container.functionsByName(SimpleName.of(name))
                    matching = members.filter { member ->
                        SignatureMapper.mapSignature(member as FunctionInfo).asString() == signature
                    }
                }
                // Zero matches and several matches are both errors. The message lists every
                // candidate member, one per line, or says no members were found, and a
                // ResolutionError is thrown. Only a single match is returned.
                if (matching.size != 1) {
                    val found = members.joinToString("\n", transform = DescriptionLambdas.memberDescription)
                    val message = "Function '$name' (JVM signature: $signature) not resolved in $container:" +
                        (if (found.length == 0) " no members found" else "\n" + found)
                    throw ResolutionError(message, 2)
                }
                matching.single() as FunctionInfo
            }
            17 -> {
                val classInfo = owner as LazyJavaClassInfo
                val outerClass = argument as ClassInfo
                val context = classInfo.context
                val components = context.first as JavaComponentSet
                // The component set is copied field by field into a new JavaComponentSet and
                // wrapped in a new ContextHolder with the original type parameter source and lazy
                // value. The inner class therefore gets its own holder and set objects, though
                // their fields still point to the same references.
                val copiedComponents = JavaComponentSet(
                    components.storageManager,
                    components.classFinder,
                    components.binaryClassFinder,
                    components.deserializedResolver,
                    components.signaturePropagator,
                    components.errorReporter,
                    components.propertyEvaluator,
                    components.samResolver,
                    components.sourceFactory,
                    components.moduleResolver,
                    components.partProvider,
                    components.loopChecker,
                    components.lookupTracker,
                    components.module,
                    components.reflectionTypes,
                    components.qualifierResolver,
                    components.enhancement,
                    components.classesTracker,
                    components.settings,
                    components.typeChecker,
                    components.enhancementState,
                    components.moduleJavaResolver
                )
                val copiedContext = ContextHolder(
                    copiedComponents,
                    context.second as TypeParameterSource,
                    context.third as Lazy<*>
                )
                // The new class keeps the original's container and source class and records the
                // argument as its outer class.
                LazyJavaClassInfo(copiedContext, classInfo.getContainer(), classInfo.sourceClass, outerClass)
            }
            23 -> {
                // The class finder comes from the holder's component set and the package is looked
                // up by the Java package's fully qualified name.
                val finder = ((owner as ContextHolder).first as JavaComponentSet).classFinder
                val packageName = (argument as JavaPackageInfo).javaPackage.fqName
                finder.findPackage(packageName)
            }
            22 -> LazyTypeParameterInfo((owner as TypeParameterLookup).context, argument as JavaTypeParam)
            16 -> computeDefaultType()
            19 -> computeDefaultType()
            20 -> resolveAnnotatedType()
            21 -> resolveAnnotatedType()
            // The evaluation result is cast to Boolean, so a condition that yields any other type
            // throws ClassCastException.
            5  -> (owner as ConditionModel).condition.evaluate(argument as ValueResolver) as Boolean
            9  -> {
                val snapshot = owner as CursorSnapshot
                // A closed snapshot is rejected before the cursor is touched.
                if (snapshot.isClosed) {
                    throw IllegalStateException("Data no longer valid!")
                }
                val storage = argument as JsonStorage
                val cursor = snapshot.cursor
                // The blob in the raw_json_data column is decoded as UTF-8 and parsed, and
                // malformed JSON makes the JSONObject constructor throw.
                val blob = cursor.getBlob(JsonStorage.columnIndex(storage, cursor, "raw_json_data"))
                JSONObject(
                    String(
                        blob,
                        StandardCharsets.UTF_8
                    )
                )
            }
            12 -> computeList()
            14 -> {
                val factory = owner as BuiltInClassFactory
                val module = factory.module
                val container = factory.containerProvider.invoke(module) as DeclarationInfo
                val storage = argument as LazyStorage
                // Builds an abstract interface with the factory's fixed class name in the module's
                // container, with the built-ins Any type as its only supertype.
                val descriptor = SimpleClassInfo(
                    container,
                    BuiltInClassFactory.CLASS_NAME,
                    ModalityKind.ABSTRACT,
                    ClassCategory.INTERFACE,
                    listOf(module.builtIns().anyType()),
                    storage
                )
                // initialize runs before the descriptor is returned and attaches a
                // BuiltInMemberScope built over the same storage and descriptor.
                descriptor.initialize(BuiltInMemberScope(storage, descriptor), emptySet(), null)
                descriptor
            }

            // Kinds 4, 1, 2 and 6 run performAction only for its side effect and return Unit.
            4  -> {
                performAction()
                Unit
            }
            1  -> {
                performAction()
                Unit
            }
            2  -> {
                performAction()
                Unit
            }
            6  -> {
                performAction()
                Unit
            }
            else -> CachedValue((owner as ComputedCache).compute.invoke(argument as KClass<*>) as ValueSerializer)
        }
    }

    /**
     * Switches on kind again: 1, 2 and 4 have their own cases, and every other kind, which from
     * invoke means 6, dispatches each element of owner as an action.
     */
    fun performAction() {
        when (kind) {
            1 -> {
                // The message is logged only when FragmentManager has verbose logging enabled.
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "Animating to start")
                }
                val effect = owner as n_2
                val transition = effect.f
                val controller = effect.q
                // The !! throws NullPointerException when the controller is null.
                transition.d(controller!!, u_2(3, effect, argument as ViewGroup))
            }
            2 -> ((owner as y0).e as (Bitmap) -> Any?).invoke(argument as Bitmap)
            4 -> (owner as View.OnClickListener).onClick(argument as View)
            else -> {
                // Actions are dispatched in list order against the same host view and dispatcher
                // taken from the holder. An empty list dispatches nothing, and any element that is
                // not an ActionModel throws ClassCastException.
                val actions = owner as List<*>
                val context = argument as ContextHolder
                for (action in actions) {
                    (context.fourth as ActionDispatcher).dispatch(context.first as HostView, action as ActionModel, null)
                }
            }
        }
    }

    fun createFile(): File {
        return when (kind) {
            // A delegate named settings maps to filesDir/datastore/settings.preferences_pb under
            // the application context, so every delegate with the same name shares one file.
            0 -> {
                File(
                    (owner as Context).applicationContext.filesDir,
                    "datastore/${(argument as DataStoreDelegate).name}.preferences_pb"
                )
            }
            else -> {
                // Any other kind, which from invoke means 8, uses the given context's own
                // filesDir. The argument fills the %s placeholder, so argument abc gives a file
                // name ending in _abc.json.
                File(
                    (owner as Context).filesDir,
                    String.format("divkit_optimized_viewpool_profile_%s.json", argument as String)
                )
            }
        }
    }

    fun computeList(): List<*> {
        return when (kind) {
            // No type arguments yields an empty list. A star projection becomes STAR, and every
            // other argument is wrapped with a variance chosen by ordinal: 0 invariant, 1 IN, 2
            // OUT.
            12 -> {
                val reflectType = owner as ReflectType
                val arguments = reflectType.type.argumentList()
                if (arguments.isEmpty()) {
                    emptyList<KTypeProjection>()
                } else {
                    // PUBLICATION lets concurrent callers each run the initializer while only the
                    // first finished value is kept. One lazy value is shared by every argument's
                    // provider.
                    val parameterizedTypes = lazy(LazyThreadSafetyMode.PUBLICATION, ParameterizedTypesProvider(reflectType, 0))
                    val computeJavaType = argument as (() -> Any?)?
                    arguments.mapIndexed { i, projection ->
                        if (projection.isStar()) {
                            KTypeProjection.STAR
                        } else {
                            // With no Java type supplier the argument types get no provider
                            // either, so no Java type is attached to them.
                            val argumentType = ReflectType(
                                projection.getType(),
                                if (computeJavaType == null) null else ArgumentTypeProvider(reflectType, i, parameterizedTypes)
                            )
                            when (projection.kind().ordinal) {
                                0 -> KTypeProjection.invariant(argumentType)
                                1 -> KTypeProjection(KVariance.IN, argumentType)
                                2 -> KTypeProjection(KVariance.OUT, argumentType)
                                else -> throw NoWhenBranchMatchedException()
                            }
                        }
                    }
                }
            }
            24 -> {
                // Type parameter annotations are loaded through the component bundle's annotation
                // loader using the reader context's name table.
                val context = (owner as MemberReader).context
                (context.components as ComponentBundle).annotationLoader
                    .loadTypeParameterAnnotations(argument as TypeParameterMessage, context.nameResolver as NameTable)
            }
            25 -> {
                // The loaded type annotations are copied into a List.
                val classInfo = owner as DeserializedClassInfo
                (classInfo.context.components as ComponentBundle).annotationLoader
                    .loadTypeAnnotations(classInfo.container, argument as TypeMessage)
                    .toList()
            }
            26 -> {
                owner as AbstractConstructorInfo
                // The constructor's supertypes as the snapshot holds them.
                (argument as SupertypeSnapshot).all()
            }
            else -> {
                // A null supertypes value is treated as empty, and each supertype is refined with
                // the same refiner in its original order.
                val supertypes = (owner as RefinableConstructor).supertypes.value as List<*>?
                val refiner = argument as Refiner
                (supertypes ?: emptyList<Any>()).map { (it as UnwrappedTypeInfo).refine(refiner) }
            }
        }
    }

    /**
     * Both kinds merge the holder's default qualifiers, forcing its fourth lazy value, with a set
     * of annotations. Kind 20 reads them from an Annotatable through getAnnotations, and any other
     * kind, which from invoke means 21, receives an AnnotationSet directly.
     */
    fun resolveAnnotatedType(): QualifierSet {
        return when (kind) {
            20 -> {
                val context = owner as ContextHolder
                val annotations = (argument as Annotatable).getAnnotations()
                (context.first as JavaComponentSet).qualifierResolver
                    .merge((context.fourth as Lazy<*>).value as QualifierSet, annotations)
            }
            else -> {
                val context = owner as ContextHolder
                val annotations = argument as AnnotationSet
                (context.first as JavaComponentSet).qualifierResolver
                    .merge((context.fourth as Lazy<*>).value as QualifierSet, annotations)
            }
        }
    }

    /**
     * Kind 16 searches the customization's module for the factory's class id, passing
     * MissingClasses built from the storage and module. Any other kind, which from invoke means
     * 19, takes the built-ins class named by the entry. Both return that class's default type.
     */
    fun computeDefaultType(): SimpleTypeInfo {
        return when (kind) {
            16 -> {
                val customization = owner as BuiltInsCustomization
                val module = customization.settings().module
                ClassSearch.findClass(
                    module,
                    BuiltInClassFactory.CLASS_ID,
                    MissingClasses(argument as LazyStorage, customization.settings().module)
                ).getDefaultType()
            }
            else -> (owner as ContextHolder).module().builtIns()
                .classByName((argument as BuiltInTypeEntry).typeName)
                .getDefaultType()
        }
    }
}
