package callbacks

/**
 * A callback told whether something succeeded.
 */
typealias BooleanCallback = (Boolean) -> Unit
