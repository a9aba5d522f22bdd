package http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Makes responses cacheable for as long as the request asks: a request with the header
 * [MAX_AGE_HEADER] (seconds) is sent without it, and its successful response gets
 * `Cache-Control: public, max-age=N`, so an OkHttp Cache keeps and reuses it. Install it as a network
 * interceptor (OkHttpClient.Builder.addNetworkInterceptor) so the rewritten headers are what the cache stores.
 */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val maxAge = request.header(MAX_AGE_HEADER)?.trim()?.toIntOrNull()
        val outgoing = if (request.header(MAX_AGE_HEADER) != null) {
            request.newBuilder().removeHeader(MAX_AGE_HEADER).build()
        } else request
        val response = chain.proceed(outgoing)
        if (maxAge == null || maxAge <= 0 || !response.isSuccessful) return response
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$maxAge")
            .build()
    }

    companion object {
        const val MAX_AGE_HEADER = "m-max-age"
    }
}
