package callbacks

/**
 * An action without arguments, run when something has happened (dismissed, launched, rewarded).
 */
typealias BooleanSupplier = () -> Unit
