package api

/**
 * The base URL setting of the app's server. It is read from the system property `hero.api.baseUrl`
 * (or the environment variable `HERO_API_BASE_URL`) and can be set at run time, e.g. by a test that
 * started the stubs/ server: `ApiConfig.baseUrl = server.baseUrl`.
 */
object ApiConfig {
    private const val DEFAULT = "http://127.0.0.1:8080/"

    @Volatile
    var baseUrl: String = System.getProperty("hero.api.baseUrl") ?: System.getenv("HERO_API_BASE_URL") ?: DEFAULT
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }

    /** [path] resolved against [baseUrl]; absolute URLs are returned unchanged. */
    fun resolve(path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path
        else baseUrl.trimEnd('/') + "/" + path.trimStart('/')
}
