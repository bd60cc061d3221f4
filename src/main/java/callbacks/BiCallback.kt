package callbacks

/**
 * A callback of two values, e.g. the success and the message of a billing connection.
 */
typealias BiCallback<A, B, R> = (A, B) -> R
