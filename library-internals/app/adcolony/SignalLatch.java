/*
 * Pairs a monitor-guarded enabled flag with a neighbor lookup over Descriptor objects.
 * awaitEnabled blocks up to the given milliseconds while the flag is false, and setEnabled(true)
 * wakes every waiter.
 */
package app.adcolony;

import java.util.Collection;

import collections.EmptyConfigList;

import descriptors.Descriptor;

import graph.Neighbors;

import markers.Markers;

public final class SignalLatch implements Neighbors {
    public boolean enabled;

    public SignalLatch(boolean z) {
        this.enabled = z;
    }

    /**
     * Waits once and returns on notify, timeout or interrupt without rechecking enabled; wait(0)
     * waits with no timeout.
     */
    public final synchronized void awaitEnabled(long j) {
        if(!this.enabled) {
            try {
                this.wait(j);
            }
            catch(InterruptedException ignored) {
            }
        }
    }

    @Override
    public final Iterable getNeighbors(Object object) {
        boolean enabled = this.enabled;
        Descriptor descriptor = (Descriptor)object;
        int marker = Markers.count;
        Collection collection = null;
        // When enabled the descriptor is replaced by getOriginal() before getRelated() is read; a
        // null descriptor or null collection yields EmptyConfigList.INSTANCE.
        if(enabled) {
            if(descriptor == null) {
                descriptor = null;
            }
            else {
                descriptor = descriptor.getOriginal();
            }
        }

        if(descriptor != null) {
            collection = descriptor.getRelated();
        }

        return collection == null ? EmptyConfigList.INSTANCE : (Iterable)collection;
    }

    public final synchronized void setEnabled(boolean z) {
        this.enabled = z;
        if(z) {
            this.notifyAll();
        }
    }
}
