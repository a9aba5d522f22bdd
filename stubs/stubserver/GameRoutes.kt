// Stand-in for the app's HTTP API server: the AI Q&A game page packages.
// `aiqa/game/<id>.zip` zips, on each request, the files of row <id> of table `aiqaGames`
// ({"id": "...", "version": n, "files": {"index.html": "<html>...", "js/game.js": "..."}}).
package stubserver

import stubserver.StubServer.Companion.bytes
import stubserver.StubServer.Companion.notFound
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object GameRoutes : RouteSet {
    override fun register(server: StubServer) {
        server.prefixRoute("aiqa/game") { req, data ->
            val name = req.path.removePrefix("aiqa/game").trim('/')
            val id = name.removeSuffix(".zip")
            val game = data.get("aiqaGames", id) ?: return@prefixRoute notFound(req.path)
            val files = game.getAsJsonObject("files") ?: return@prefixRoute notFound(req.path)
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                files.entrySet().forEach { (path, content) ->
                    zip.putNextEntry(ZipEntry(path))
                    zip.write(content.asString.toByteArray(Charsets.UTF_8))
                    zip.closeEntry()
                }
            }
            bytes(out.toByteArray(), "application/zip")
        }
    }
}
