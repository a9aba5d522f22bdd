package http

/**
 * How long responses the app asks to cache stay fresh. A request carries it in the
 * [CacheInterceptor.MAX_AGE_HEADER] header and [CacheInterceptor] turns it into the response's
 * Cache-Control.
 */
object CachePolicy {
    /** Freshness lifetime in seconds. */
    fun maxAge(): Int = 24 * 60 * 60
}
