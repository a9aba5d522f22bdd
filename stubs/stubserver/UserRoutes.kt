// Stand-in for the app's HTTP API server: the room-user, speech and file routes.
// Answers are computed from the in-memory data (seed.json) and the request.
package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Companion.badRequest
import stubserver.StubServer.Companion.bytes
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.notFound
import stubserver.StubServer.Companion.ok
import java.util.Base64

object UserRoutes : RouteSet {

    const val ROOM_NOT_FOUND = 2001
    const val NOT_IN_ROOM = 2002
    const val SING_NOT_ALLOWED = 2003
    const val USER_NOT_FOUND = 2004
    const val ENGINE_NOT_FOUND = 3001
    const val LANGUAGE_NOT_SUPPORTED = 3002
    const val UNKNOWN_SPEECH_SESSION = 3003

    override fun register(server: StubServer) {
        server.route("ktv/room/checkBeginSingSong") { req, data -> checkBeginSingSong(req, data) }
        server.route("ktv/room/userBaseInfo") { req, data -> userBaseInfo(req, data) }
        server.route("speech/params") { req, data -> speechParams(req, data) }
        server.route("speech/end") { req, data -> speechEnd(req, data) }
        server.prefixRoute("files") { req, data -> file(req, data) }
    }

    /** May [userId] start singing in [roomId]: the room exists, the user is in it and not banned from singing. */
    private fun checkBeginSingSong(req: StubRequest, data: StubData): StubResponse {
        val roomId = req.string("roomId") ?: return badRequest("roomId missing")
        val userId = req.string("userId") ?: return badRequest("userId missing")
        val room = data.get("rooms", roomId) ?: return fail(ROOM_NOT_FOUND, "room $roomId not found")
        val members = room.getAsJsonArray("members")?.map { it.asString } ?: emptyList()
        if (userId !in members) return fail(NOT_IN_ROOM, "user $userId is not in room $roomId")
        val banned = room.getAsJsonArray("singBanned")?.map { it.asString } ?: emptyList()
        if (userId in banned) return fail(SING_NOT_ALLOWED, "user $userId may not sing in room $roomId")
        return ok()
    }

    /** The room user's base info (decoration, car) under the app's short keys. */
    private fun userBaseInfo(req: StubRequest, data: StubData): StubResponse {
        val userId = req.string("userId") ?: return badRequest("userId missing")
        val user = data.get("users", userId) ?: return fail(USER_NOT_FOUND, "user $userId not found")
        val out = JsonObject()
        out.addProperty("a", userId.toLong())
        copy(user, "name", out, "b")
        copy(user, "avatar", out, "c")
        copy(user, "level", out, "d")
        copy(user, "stageBgAnimId", out, "e")
        copy(user, "hostMicStageBgAnimId", out, "q")
        copy(user, "decorData", out, "f")
        copy(user, "decorType", out, "g")
        copy(user, "carId", out, "h")
        copy(user, "carUrl", out, "i")
        copy(user, "platform", out, "j")
        copy(user, "version", out, "k")
        copy(user, "cacheVersion", out, "l")
        return ok(out)
    }

    /** Speech parameters of [engine]: its service address on this server, start/cancel frames and a session wc. */
    private fun speechParams(req: StubRequest, data: StubData): StubResponse {
        val engine = req.string("engine") ?: return badRequest("engine missing")
        val language = req.int("language") ?: 1
        val uuid = req.string("uuid") ?: return badRequest("uuid missing")
        val row = data.get("speechEngines", engine) ?: return fail(ENGINE_NOT_FOUND, "engine $engine not found")
        val languages = row.getAsJsonArray("languages")?.map { it.asInt } ?: listOf(1)
        if (language !in languages) return fail(LANGUAGE_NOT_SUPPORTED, "language $language not supported by engine $engine")
        val wc = "wc-$engine-$uuid"
        data.put("speechSessions", wc, JsonObject().apply {
            addProperty("engine", engine); addProperty("language", language); addProperty("uuid", uuid)
            addProperty("ended", false)
        })
        val ws = req.baseUrl.replaceFirst("http://", "ws://") + (row.get("path")?.asString ?: "speech/ws/$engine")
        val out = JsonObject()
        out.addProperty("a", ws)
        out.add("b0", JsonObject().apply {
            addProperty("cmd", "start"); addProperty("engine", engine.toInt()); addProperty("language", language)
            addProperty("uuid", uuid)
        })
        out.add("b1", JsonObject().apply { addProperty("cmd", "cancel"); addProperty("uuid", uuid) })
        out.addProperty("wc", wc)
        return ok(out)
    }

    /** Records the end of a speech session (usage, result code); the wc must name a session it handed out. */
    private fun speechEnd(req: StubRequest, data: StubData): StubResponse {
        val wc = req.string("wc") ?: return badRequest("wc missing")
        val updated = data.update("speechSessions", wc) { s ->
            s.addProperty("ended", true)
            s.addProperty("usage", req.long("usage") ?: 0L)
            s.addProperty("code", req.int("code") ?: 0)
            s.addProperty("roomId", req.string("roomId"))
            s.addProperty("iid", req.string("iid"))
        } ?: return fail(UNKNOWN_SPEECH_SESSION, "unknown speech session $wc")
        return ok(JsonObject().apply { addProperty("usage", updated.get("usage").asLong) })
    }

    /** files/<name>: the row <name> of table "files", its "base64" or "text" content. */
    private fun file(req: StubRequest, data: StubData): StubResponse {
        val name = req.path.removePrefix("files/")
        val row = data.get("files", name) ?: return notFound(req.path)
        val type = row.get("contentType")?.asString ?: "application/octet-stream"
        row.get("base64")?.asString?.let { return bytes(Base64.getDecoder().decode(it), type) }
        row.get("text")?.asString?.let { return bytes(it.toByteArray(Charsets.UTF_8), type) }
        return notFound(req.path)
    }

    private fun copy(from: JsonObject, key: String, to: JsonObject, as_: String) {
        val v = from.get(key) ?: return
        if (!v.isJsonNull) to.add(as_, v)
    }
}
