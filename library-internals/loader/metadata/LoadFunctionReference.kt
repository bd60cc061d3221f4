/*
 * Wraps MetadataDeserializer.loadFunction as a two-argument callable reference: invoke takes the
 * deserializer as receiver plus a function proto and returns what loadFunction returns. getOwner,
 * name and getSignature report the referenced member, the signature as a JVM method descriptor.
 */
package loader.metadata

import callbacks.BiCallback
import deserialization.MetadataDeserializer
import kotlin.jvm.internal.FunctionReference
import protobuf.ProtoFunction

object LoadFunctionReference : FunctionReference(2), BiCallback<
        MetadataDeserializer, // This
        ProtoFunction, // proto
        Any? // invoke result
        > {
    override fun getOwner() = MetadataDeserializer::class
    override val name: String get() = "loadFunction"
    override fun getSignature(): String =
        "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"

    override fun invoke(
        metadataDeserializer: MetadataDeserializer,
        proto: ProtoFunction
    ): Any? {
        return metadataDeserializer.loadFunction(proto)
    }
}
