// Stand-in for the app's HTTP API server: command-line start of the stubs/ server (see /work/coord/API.md).
package stubserver

/**
 * Runs the stub server until the process is stopped: `stubserver.StubServerMainKt [port] [seedDir]`
 * (port 0 or none = a free port). Prints the base URL to point the app's base URL setting at.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 0
    val seedDir = args.getOrNull(1)?.let { java.io.File(it) }
    val server = StubServer.start(seedDir, port)
    println("stub server: ${server.baseUrl}  (routes: ${server.paths().joinToString()})")
    println("point the app at it: -D${api.ApiConfig.PROPERTY}=${server.baseUrl}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
