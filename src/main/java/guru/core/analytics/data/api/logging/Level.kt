package guru.core.analytics.data.api.logging

/**
 * How much of each HTTP exchange LoggingInterceptor writes: nothing, the request and status
 * lines, also the headers, or also the response body.
 */
enum class Level {
    /**
     * Each level after BASIC writes everything the one before it writes, plus more.
     */
    NONE,
    BASIC,
    HEADERS,
    BODY
}
