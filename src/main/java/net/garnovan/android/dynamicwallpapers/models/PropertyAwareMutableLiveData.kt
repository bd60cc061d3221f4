package net.garnovan.android.dynamicwallpapers.models

import androidx.lifecycle.MutableLiveData

import androidx.databinding.BaseObservable
import androidx.databinding.Observable
import androidx.databinding.Observable.OnPropertyChangedCallback

/**
 * LiveData that also notifies its observers when a property inside the held model changes.
 */
class PropertyAwareMutableLiveData<T: BaseObservable> : MutableLiveData<T>() {
    var callback: OnPropertyChangedCallback = object : OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            // when one of the properties in the data class changes,
            // the current value is set again so observers are notified
            value = value
        }
    }

    override fun setValue(value: T?) {
        super.setValue(value)
        // A null value throws here, after the super call has already stored it. The callback is
        // never removed from a value that gets replaced, so changes to an old value still notify
        // observers with the current one.
        value!!.addOnPropertyChangedCallback(callback)
    }
}
