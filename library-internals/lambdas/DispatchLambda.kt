/*
 * Packs many unrelated single-argument callbacks into one Function1 class: kind picks the
 * behaviour, and captured holds the object it works on. invoke(p1) casts p1 and captured to the
 * types that kind expects. It then either computes a result inline or hands off to
 * describeElement, typeFor, buildDescriptor or the Throwable overload of invoke. The behaviours
 * cover Kotlin metadata work, serial descriptor building and naming, JSON tree encoding,
 * completion and cancellation hooks, and a disk cache failure flag. Pairing a kind with a captured
 * value of the wrong type fails with ClassCastException.
 */
package lambdas

import builderactions.BuilderActions
import collecting.ResultCollector
import com.google.android.gms.tasks.CancellationTokenSource
import completion.CompletionHandler
import descriptors.ModuleDescriptor
import descriptors.SourceElement
import descriptors.TypeParameterDescriptor
import deserialization.ClassDeserializer
import deserialization.ClassKey
import deserialization.DeserializedPackageFragment
import deserialization.DeserializedPackageFragmentProvider
import deserialized.DeserializedClassDescriptor
import deserialized.DeserializedMemberScope
import diskcache.DiskCache
import erasure.ErasureAttributes
import imaging.ImageSizeUtils
import intersection.TypeIntersection
import java.io.IOException
import jsonencoding.TreeEncoder
import jsonmodel.JsonElement
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.SharedHelpers
import kotlinbase.PrimitiveType
import kotlinbase.RequirementTables
import names.ClassId
import names.FqName
import protoutil.TypeTable
import refinement.KotlinTypeRefiner
import serialdescriptors.ClassSerialDescriptorBuilder
import serialdescriptors.SerialDescriptor
import serialdescriptors.SerialDescriptorImpl
import serialdescriptors.ValueKind
import serialinternal.ObjectSerializerModel
import serialinternal.PluginDescriptor
import serialinternal.TypeFieldDescriptor
import serialization.PolymorphicSerializer
import serialization.Serializer
import serialization.SerializerGroup
import types.ConstructorMapSubstitution
import types.DescriptorUtils
import types.ErasureKey
import types.KotlinType
import types.RefinableConstructor
import types.TypeRegistry
import types.TypeSubstitutor
import types.UpperBoundEraser

/**
 * Single-argument function object whose behaviour is selected by [kind], operating on [captured].
 */
class DispatchLambda(@JvmField val captured: Any?, @JvmField val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Kind 16 reads from SerialDescriptorImpl, and every other kind is treated as
     * PluginDescriptor. The result has the form name: serialName, e.g. element id with descriptor
     * kotlin.Int gives id: kotlin.Int.
     */
    fun describeElement(index: Int): String = when (kind) {
        16 -> {
            val descriptor = captured as SerialDescriptorImpl
            descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName
        }
        else -> {
            val descriptor = captured as PluginDescriptor
            descriptor.elementNames[index] + ": " + descriptor.elementDescriptor(index).serialName
        }
    }

    /**
     * Kind 1 looks up the primitive type in the module's built-ins; any other kind ignores module
     * and returns captured as an already built KotlinType.
     */
    fun typeFor(module: ModuleDescriptor): KotlinType = when (kind) {
        1 -> module.builtIns.primitiveKotlinType(captured as PrimitiveType)
        else -> captured as KotlinType
    }

    fun buildDescriptor(builder: ClassSerialDescriptorBuilder) {
        when (kind) {
            14 -> {
                val serializer = (captured as SerializerGroup).first
                // When first or its descriptor is null, annotations fall back to an empty list.
                val annotations = serializer?.descriptor?.annotations
                builder.annotations = annotations ?: emptyList()
            }
            15 -> {
                // Polymorphic layout: a type element plus a value element whose descriptor name
                // embeds the base class, e.g. base class Shape gives
                // kotlinx.serialization.Polymorphic<Shape>.
                ClassSerialDescriptorBuilder.addElement(builder, "type", TypeFieldDescriptor.INSTANCE)
                val serializer = captured as PolymorphicSerializer
                ClassSerialDescriptorBuilder.addElement(
                    builder,
                    "value",
                    SharedHelpers.buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        ValueKind.INSTANCE,
                        arrayOf<SerialDescriptor>(),
                        BuilderActions.DEFAULT
                    )
                )
                builder.annotations = serializer.annotations
            }
            17 -> {
                builder.annotations = (captured as ObjectSerializerModel).annotations
            }
            else -> {
                // Reached for kind 19 and for any kind not matched above; describes a three-part
                // value with elements first, second and third.
                val group = captured as SerializerGroup
                ClassSerialDescriptorBuilder.addElement(builder, "first", group.first.descriptor)
                ClassSerialDescriptorBuilder.addElement(builder, "second", (group.second as Serializer).descriptor)
                ClassSerialDescriptorBuilder.addElement(builder, "third", (group.third as Serializer).descriptor)
            }
        }
    }

    /**
     * cause is not used, and kinds other than 12 and 13 do nothing.
     */
    fun invoke(cause: Throwable?) {
        when (kind) {
            12 -> (captured as CompletionHandler).complete()
            13 -> (captured as CancellationTokenSource).cancel()
        }
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // p1!! rejects null with NullPointerException before anything is added.
            0 -> {
                (captured as ResultCollector).add(p1!!)
                Unit
            }
            1, 2 -> typeFor(p1 as ModuleDescriptor)
            3 -> {
                val fqName = p1 as FqName
                val provider = captured as DeserializedPackageFragmentProvider
                // A missing package yields null; a found fragment is initialized with the
                // provider's components before it is returned.
                val fragment = provider.findPackage(fqName)
                fragment?.initialize(provider.components)
                fragment
            }
            // Resolves a class descriptor in stages. It tries fictitious factories first, then an
            // exclusion set, then class data from the key or the finder. It then takes a context
            // from the package for top-level classes, or from the outer class for nested ones. A
            // miss at any stage returns null rather than throwing.
            4 -> {
                val key = p1 as ClassKey
                val deserializer = captured as ClassDeserializer
                val components = deserializer.components
                val classId = key.classId
                // Factories may supply the class before it is deserialized
                for (factory in components.fictitiousClassFactories) {
                    factory.createClass(classId)?.let { return it }
                }
                if (ClassDeserializer.excludedClassIds.contains(classId)) {
                    return null
                }
                // Class data carried on the key takes precedence over a finder lookup.
                val classData = key.classData ?: components.classDataFinder.findClassData(classId) ?: return null
                val nameResolver = classData.nameResolver
                val classProto = classData.classProto
                val metadataVersion = classData.metadataVersion
                val sourceElement = classData.sourceElement
                val outerClassId = classId.outerClassId
                val context = if (outerClassId == null) {
                    val fragment = SharedHelpers.packageFragments(
                        components.packageFragmentProvider,
                        classId.packageFqName
                    ).firstOrNull {
                        // Picks the first fragment that is either not deserialized, or is
                        // deserialized and lists this short class name.
                        it !is DeserializedPackageFragment ||
                            (it.memberScope() as DeserializedMemberScope).classNames().contains(classId.shortClassName)
                    } ?: return null
                    deserializer.components.createContext(
                        fragment,
                        nameResolver,
                        TypeTable(classProto.typeTable),
                        RequirementTables.create(classProto.versionRequirementTable),
                        metadataVersion,
                        null
                    )
                } else {
                    // A nested class deserializes its outer class first, recursing up the chain,
                    // and reuses the outer context; the outer class must list the nested name.
                    val outerClass = deserializer.deserializeClass(outerClassId, null) as? DeserializedClassDescriptor
                        ?: return null
                    if (!outerClass.memberScope().classNames().contains(classId.shortClassName)) {
                        return null
                    }
                    outerClass.context
                }
                DeserializedClassDescriptor(context, classProto, nameResolver, metadataVersion, sourceElement)
            }
            5 -> {
                // The class id is only type-checked; the result is the fragment's source element,
                // or NO_SOURCE when it has none.
                p1 as ClassId
                (captured as DeserializedPackageFragment).sourceElement ?: SourceElement.NO_SOURCE
            }
            6 -> {
                val kotlinTypeRefiner = p1 as KotlinTypeRefiner
                (captured as RefinableConstructor).refine(kotlinTypeRefiner).compute()
            }
            // Computes the erased upper bound of a type parameter. visited holds the parameters
            // already on the erasure path, so a self-referencing bound such as T : Comparable<T>
            // stops at the default bound instead of recursing forever.
            7 -> {
                val erasureKey = p1 as ErasureKey
                val eraser = captured as UpperBoundEraser
                val typeParameter = erasureKey.typeParameter
                val attributes = erasureKey.attributes
                val erasureAttributes = attributes as ErasureAttributes
                val visited = erasureAttributes.visitedTypeParameters
                if (visited != null && visited.contains(typeParameter.original)) {
                    return eraser.defaultUpperBound(attributes)
                }
                val defaultType = typeParameter.defaultType
                val typeParameters = LinkedHashSet<TypeParameterDescriptor>()
                SharedHelpers.collectTypeParameters(defaultType, defaultType, typeParameters, visited)
                // Each reachable parameter maps to a star projection if already visited. Otherwise
                // it maps to a projection of its own erased bound, computed with the current
                // parameter added to the visited set.
                val substitutions = typeParameters.associateBy({ it.typeConstructor }) { parameter ->
                    if (visited != null && visited.contains(parameter)) {
                        DescriptorUtils.starProjection(parameter, attributes)
                    } else {
                        val nestedVisited = erasureAttributes.visitedTypeParameters
                        val erasedBound = eraser.erasedUpperBound(
                            parameter,
                            ErasureAttributes.copyOf(
                                erasureAttributes,
                                null,
                                false,
                                nestedVisited?.plus(typeParameter) ?: setOf(typeParameter),
                                null,
                                47
                            )
                        )
                        ImageSizeUtils.projectionFor(parameter, attributes, eraser, erasedBound)
                    }
                }
                val substitutor = TypeSubstitutor.create(ConstructorMapSubstitution(substitutions, false))
                val upperBounds = typeParameter.upperBounds
                val erasedUpperBounds = eraser.substituteUpperBounds(substitutor, upperBounds, attributes)
                // When no bound survives substitution, the default upper bound is used.
                if (erasedUpperBounds.isEmpty()) {
                    return eraser.defaultUpperBound(attributes)
                }
                if (!eraser.options.intersectUpperBounds) {
                    // Without intersection, exactly one bound is expected; more than one makes
                    // require throw IllegalArgumentException.
                    require(erasedUpperBounds.size == 1) {
                        "Should only be one computed upper bound if no need to intersect all bounds"
                    }
                    return erasedUpperBounds.first()
                }
                // With intersection on, the bounds are unwrapped and intersected into a single
                // type.
                TypeIntersection.intersect(erasedUpperBounds.toList().map { it.unwrap() })
            }
            // The String is only type-checked. getAndIncrement returns the counter's current value
            // and then advances it, so successive calls get consecutive ids.
            8 -> {
                p1 as String
                (captured as TypeRegistry).idCounter.getAndIncrement()
            }
            // p1 must be non-null; the captured no-argument function is then called and its result
            // returned.
            9 -> {
                p1!!
                (captured as () -> Any?).invoke()
            }
            // The IntRange end is inclusive, so 0..2 on hello gives hel.
            11 -> (captured as CharSequence).substring(p1 as IntRange)
            12 -> {
                invoke(p1 as Throwable?)
                Unit
            }
            13 -> {
                invoke(p1 as Throwable?)
                Unit
            }
            14 -> {
                buildDescriptor(p1 as ClassSerialDescriptorBuilder)
                Unit
            }
            15 -> {
                buildDescriptor(p1 as ClassSerialDescriptorBuilder)
                Unit
            }
            16 -> describeElement((p1 as Number).toInt())
            17 -> {
                buildDescriptor(p1 as ClassSerialDescriptorBuilder)
                Unit
            }
            18 -> describeElement((p1 as Number).toInt())
            19 -> {
                buildDescriptor(p1 as ClassSerialDescriptorBuilder)
                Unit
            }
            20 -> {
                val node = p1 as JsonElement
                val encoder = captured as TreeEncoder
                // Stores node under the tag on top of tagStack, which must be non-empty and hold a
                // String there.
                encoder.putElement(encoder.tagStack.last() as String, node)
                Unit
            }
            // The list is only type-checked; captured itself is returned as the serializer.
            21 -> {
                p1 as List<*>
                captured as Serializer
            }
            else -> {
                // Any kind not listed above lands here: p1 must be an IOException, and the disk
                // cache gets journalFailed set to true.
                p1 as IOException
                (captured as DiskCache).journalFailed = true
                Unit
            }
        }
    }
}
