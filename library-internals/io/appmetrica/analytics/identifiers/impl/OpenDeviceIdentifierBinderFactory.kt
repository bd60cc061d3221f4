/*
 * Function object that turns a possibly null IBinder into an OpenDeviceIdentifierService through
 * OpenDeviceServiceStub.asInterface, so it can be passed wherever a binder converter function is
 * expected.
 */
package io.appmetrica.analytics.identifiers.impl

import android.os.IBinder
import android.os.IInterface

internal object OpenDeviceIdentifierBinderFactory : (IBinder?) -> OpenDeviceIdentifierService? {

    override fun invoke(binder: IBinder?): OpenDeviceIdentifierService? = OpenDeviceIdentifierService.OpenDeviceServiceStub.asInterface(binder)
}
