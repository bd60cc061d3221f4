package loader.filters

import callbacks.BooleanCallback
import descriptors.TypeAliasDescriptor
import descriptors.TypeParameterDescriptor
import kotlin.jvm.internal.Lambda
import types.DescriptorUtils
import types.TypeDescriptor

object DescriptorAccessor : Lambda<Boolean>(1), BooleanCallback<
        TypeDescriptor, // it
        Boolean // invoke result
        > {
    // True when the classifier is a type parameter declared by a type alias; a null classifier
    // gives false.
    override fun invoke(it: TypeDescriptor): Boolean {
        val classifier = it.constructor.declarationDescriptor

        return classifier is TypeParameterDescriptor
                && DescriptorUtils.getContainingDeclaration(classifier) is TypeAliasDescriptor
    }
}
