// Stand-in for the app's HTTP API server, which can't be had: a small working replacement on this
// machine (plain JDK HttpServer on 127.0.0.1, random port), answering from in-memory data seeded from
// the seed*.json files next to this file.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/** One request as a route sees it. */
class StubRequest(
    val method: String,
    /** Path without the leading slash, e.g. "ktv/room/userBaseInfo". */
    val path: String,
    val query: Map<String, String>,
    val body: ByteArray,
    /** The server's own base URL, e.g. "http://127.0.0.1:40123/". */
    val baseUrl: String,
) {
    /**
     * All parameters: the query parameters, the JSON of the `data` query parameter (a GET carrying
     * serialized params) and the JSON object of the body; later ones win.
     */
    val params: JsonObject by lazy {
        val out = JsonObject()
        query.forEach { (k, v) -> if (k != "data") out.add(k, JsonPrimitive(v)) }
        query["data"]?.let { mergeJson(out, it) }
        if (body.isNotEmpty()) mergeJson(out, String(body, Charsets.UTF_8))
        out
    }

    val bodyText: String get() = String(body, Charsets.UTF_8)

    fun string(name: String): String? = params.get(name)?.takeIf { !it.isJsonNull }?.let {
        if (it.isJsonPrimitive) it.asString else it.toString()
    }
    fun long(name: String): Long? = string(name)?.toLongOrNull()
    fun int(name: String): Int? = string(name)?.toIntOrNull()

    private fun mergeJson(out: JsonObject, text: String) {
        val el = runCatching { JsonParser.parseString(text) }.getOrNull() ?: return
        if (el.isJsonObject) el.asJsonObject.entrySet().forEach { (k, v) -> out.add(k, v) }
    }
}

/** What a route answers. */
class StubResponse(
    val status: Int,
    val body: ByteArray,
    val contentType: String = "application/json; charset=utf-8",
)

/** A route handler: computes the answer from the request and the server's data. */
typealias StubHandler = (req: StubRequest, data: StubData) -> StubResponse

/** A file of routes: the server calls [register] at start. */
interface RouteSet {
    fun register(server: StubServer)
}

/** The server. `StubServer.start()` binds 127.0.0.1 on a free port; [baseUrl] is where it answers. */
class StubServer private constructor(val data: StubData) {

    private val routes = ConcurrentHashMap<String, StubHandler>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Every request the server answered, in order ("METHOD path"), for tests to inspect. */
    val requestLog: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    @Volatile
    var baseUrl: String = ""
        private set

    /** Adds (or replaces) the handler of [path] (no leading slash), for any HTTP method. */
    fun route(path: String, handler: StubHandler) {
        routes[path.trim('/')] = handler
    }

    /** Adds the handler of every path starting with [prefix] + "/" (e.g. "files" for files/x.zip). */
    fun prefixRoute(prefix: String, handler: StubHandler) {
        routes[prefix.trim('/') + "/*"] = handler
    }

    private fun bind(): StubServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val pool = Executors.newCachedThreadPool(DaemonThreads)
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val uri = exchange.requestURI
            val path = uri.rawPath.trim('/')
            val request = StubRequest(
                method = exchange.requestMethod,
                path = path,
                query = parseQuery(uri.rawQuery),
                body = exchange.requestBody.use { it.readBytes() },
                baseUrl = baseUrl,
            )
            requestLog += "${request.method} $path"
            val handler = routes[path] ?: findPrefix(path)
            val response = try {
                handler?.invoke(request, data) ?: notFound(path)
            } catch (e: Exception) {
                json(500, JsonObject().apply { addProperty("o", 500); addProperty("m", e.toString()) })
            }
            exchange.responseHeaders.add("Content-Type", response.contentType)
            val bytes = response.body
            exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        } finally {
            exchange.close()
        }
    }

    private fun findPrefix(path: String): StubHandler? {
        var p = path
        while (p.contains('/')) {
            p = p.substringBeforeLast('/')
            routes["$p/*"]?.let { return it }
        }
        return null
    }

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()

        private val ROUTE_SETS = listOf(RoomRoutes, GiftRoutes, UserRoutes, GameRoutes)

        /**
         * Starts a server on 127.0.0.1 with a free port, data seeded from the seed*.json files of the
         * stubs/stubserver directory found from the working directory, and the routes of [ROUTE_SETS].
         */
        @JvmStatic
        fun start(): StubServer {
            val server = StubServer(StubData.load(seedDir()))
            ROUTE_SETS.forEach { it.register(server) }
            return server.bind()
        }

        private fun seedDir(): File? {
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val candidate = File(dir, "stubs/stubserver")
                if (File(candidate, "seed.json").isFile) return candidate
                dir = dir.parentFile
            }
            return null
        }

        // ---- answer helpers for route files ----

        /** A success answer of the app's API: `{"o":0,"m":"ok", ...fields}`. */
        fun ok(fields: JsonObject = JsonObject()): StubResponse {
            val out = JsonObject()
            out.addProperty("o", 0)
            out.addProperty("m", "ok")
            fields.entrySet().forEach { (k, v) -> out.add(k, v) }
            return json(200, out)
        }

        /** A refused answer of the app's API (HTTP 200): `{"o":code,"m":message}`. */
        fun fail(code: Int, message: String): StubResponse =
            json(200, JsonObject().apply { addProperty("o", code); addProperty("m", message) })

        fun json(status: Int, body: JsonElement): StubResponse =
            StubResponse(status, gson.toJson(body).toByteArray(Charsets.UTF_8))

        fun bytes(body: ByteArray, contentType: String = "application/octet-stream"): StubResponse =
            StubResponse(200, body, contentType)

        fun notFound(path: String): StubResponse =
            json(404, JsonObject().apply { addProperty("o", 404); addProperty("m", "no route $path") })

        fun badRequest(message: String): StubResponse = fail(400, message)

        private fun parseQuery(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            return raw.split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('=')
                val v = if (it.contains('=')) it.substringAfter('=') else ""
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
        }
    }

    private object DaemonThreads : ThreadFactory {
        override fun newThread(r: Runnable): Thread = Thread(r, "stub-server").apply { isDaemon = true }
    }
}
