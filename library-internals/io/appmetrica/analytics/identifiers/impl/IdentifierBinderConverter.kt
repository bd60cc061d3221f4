/*
 * Function object that adapts a possibly null IBinder into an IdentifierServiceHelper by
 * delegating to the stub's asInterface.
 */
package io.appmetrica.analytics.identifiers.impl

import android.os.IBinder

internal object IdentifierBinderConverter : (IBinder?) -> IdentifierServiceHelper? {

    override fun invoke(binder: IBinder?): IdentifierServiceHelper? = IdentifierServiceHelper.IdentifierServiceStub.asInterface(binder)
}
