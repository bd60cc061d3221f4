package app.errors

/**
 * The service whose list request failed.
 */
enum class ListService {
    /**
     * Used in RetryLogger's log line to name the failing service.
     */
    BING,
    PICSUM
}
