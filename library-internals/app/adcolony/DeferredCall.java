/*
 * Wraps deferred work as a Callable whose behaviour depends on the mode. Modes 0 and 1 wait up to
 * timeout milliseconds on a latch of a LaunchInfo and then return launch info. Other modes log a
 * fatal event bundle through an EventSender and return null.
 */
package app.adcolony;

import android.os.Bundle;

import e7.EventSender;

import java.util.concurrent.Callable;

public final class DeferredCall implements Callable {
	public final int mode;
	public final Object target;
	public final long timeout;

	public DeferredCall(final Object callTarget, final long timeoutMillis, final int callMode) {
		mode = callMode;
		target = callTarget;
		timeout = timeoutMillis;
	}

	public final AdJsonObject compute() {
		switch (mode) {
			case 0:
				final LaunchInfo info = (LaunchInfo) target;
				final SignalLatch latch = info.latch;
				if (!latch.enabled && timeout > 0) {
					synchronized (latch) {
						// Rechecked while holding the monitor. The wait ends on notify or after
						// timeout ms, and an interrupt is swallowed so the defaults are still
						// returned.
						if (!latch.enabled) {
							try {
								latch.wait(timeout);
							} catch (InterruptedException e) {
							}
						}
					}
				}

				return info.getDefaultInfo();

			case 1:
			default:
				final LaunchInfo fallback = (LaunchInfo) target;
				final SignalLatch fallbackLatch = fallback.fallbackLatch;
				if (!fallbackLatch.enabled && timeout > 0)
					fallbackLatch.awaitEnabled(timeout);

				return fallback.getInfo();
		}
	}

	@Override
	public final Object call() {
		final Object output;
		switch (mode) {
			default:
				final Bundle bundle = new Bundle();
				bundle.putInt("fatal", 1);
				// The timeout field is reused here as the timestamp value.
				bundle.putLong("timestamp", timeout);
				((EventSender) target).logger.log(bundle);
				output = null;
				break;
			case 0:
			case 1:
				output = compute();
		}

		return output;
	}
}
