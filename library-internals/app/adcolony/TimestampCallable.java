/*
 * Wraps a timestamp so AdDisabler.disable can run as a Callable, returning its result.
 */
package app.adcolony;

import java.util.concurrent.Callable;

public final class TimestampCallable implements Callable {
    public final long timestamp;

    public TimestampCallable(long j) {
        this.timestamp = j;
    }

    @Override
    public final Object call() {
        return AdDisabler.disable(this.timestamp);
    }
}
