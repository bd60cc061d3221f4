package app.billing

/**
 * State of the purchase query: none yet, running, answered, or answered with an error.
 */
enum class PurchaseState {
    NONE,
    /**
     * Set while a query is outstanding.
     */
    QUERYING,
    QUERIED,
    /**
     * The query answered, but with a non-OK code.
     */
    ERROR_RESPONSE_NOT_OK
}
