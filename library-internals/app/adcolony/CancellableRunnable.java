/*
 * Extends Runnable with an isReady check that callers can query.
 */
package app.adcolony;

public interface CancellableRunnable extends Runnable {
	boolean isReady();
}
