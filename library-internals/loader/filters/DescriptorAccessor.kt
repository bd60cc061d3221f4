package loader.filters

import callbacks.BooleanCallback
import kotlin.jvm.internal.Lambda
import types.DescriptorUtils
import types.TypeDescriptor

object DescriptorAccessor : Lambda<Boolean>(1), BooleanCallback<
        TypeDescriptor, // it
        Boolean // invoke result
        > {
    // Returns whatever getContainingDeclaration gives, unchecked.
    override fun invoke(it: TypeDescriptor) = DescriptorUtils.getContainingDeclaration(it)
}
