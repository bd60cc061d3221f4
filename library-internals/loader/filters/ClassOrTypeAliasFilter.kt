/*
 * One-argument predicate over types: true when the type constructor's declaration descriptor is a
 * class or a type alias, false when it is null or any other kind.
 */
package loader.filters

import callbacks.BooleanCallback
import descriptors.ClassDescriptor
import descriptors.TypeAliasDescriptor
import kotlin.jvm.internal.Lambda
import types.TypeDescriptor

object ClassOrTypeAliasFilter : Lambda<Boolean>(1), BooleanCallback<
        TypeDescriptor, // it
        Boolean // invoke result
        > {
    override fun invoke(it: TypeDescriptor): Boolean {
        val classifier = it.constructor.declarationDescriptor

        return classifier != null
                && (classifier is ClassDescriptor || classifier is TypeAliasDescriptor)
    }
}
