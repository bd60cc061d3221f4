/*
 * One-argument predicate over types: true only when the classifier is a type alias whose
 * classDescriptor is a ClassDescriptor; plain classes, other kinds and a null classifier give
 * false.
 */
package loader.filters

import callbacks.BooleanCallback
import descriptors.ClassDescriptor
import descriptors.TypeAliasDescriptor
import kotlin.jvm.internal.Lambda
import types.TypeDescriptor

object ClassifierFilter : Lambda<Boolean>(1), BooleanCallback<
        TypeDescriptor, // it
        Boolean // invoke result
        > {
    override fun invoke(it: TypeDescriptor): Boolean {
        val classifier = it.constructor.declarationDescriptor

        return classifier != null
                && classifier is TypeAliasDescriptor
                && classifier.classDescriptor is ClassDescriptor
    }
}
