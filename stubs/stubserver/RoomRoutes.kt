// Stand-in for the app's HTTP API server: the live room's routes (room info and access gate,
// room detail/extra, user state, live and level config, policy agreement, paid-room entry).
// Answers are computed from the in-memory data (seed.json, seed_rooms.json) and the request.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubserver.StubServer.Companion.badRequest
import stubserver.StubServer.Companion.bytes
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok

object RoomRoutes : RouteSet {

    const val ROOM_NOT_FOUND = 5001
    const val NOT_ENOUGH_COINS = 5002
    const val NO_ROOM_EXTRA = 5003
    const val USER_NOT_FOUND = 5004
    const val POLICY_NOT_FOUND = 5005

    override fun register(server: StubServer) {
        server.route("live/room/info") { req, data -> roomInfo(req, data) }
        server.route("live/room/detail") { req, data -> roomDetail(req, data) }
        server.route("live/room/extra") { req, data -> roomExtra(req, data) }
        server.route("live/user/state") { req, data -> userState(req, data) }
        server.route("live/config") { _, data -> liveConfig(data) }
        server.route("live/level/config") { _, data -> levelConfig(data) }
        server.route("live/policy/agree") { req, data -> agreePolicy(req, data) }
        server.route("live/policy/page") { req, data -> policyPage(req, data) }
        server.route("live/room/pay") { req, data -> payRoom(req, data) }
        server.route("live/compere/music") { req, data -> compereMusic(req, data) }
    }

    /** The user of the request: `userId`, else the user whose `token` it carries. */
    private fun userIdOf(req: StubRequest, data: StubData): String? =
        req.string("userId")?.takeIf { it != "0" }
            ?: req.string("token")?.let { token -> data.find("users") { it.str("token") == token }.firstOrNull()?.str("id") }

    /** The room as the app's page info for the requesting user, with its access-gate flags. */
    private fun roomInfo(req: StubRequest, data: StubData): StubResponse {
        val roomId = req.string("roomId") ?: return badRequest("roomId missing")
        val room = data.get("rooms", roomId) ?: return fail(ROOM_NOT_FOUND, "room $roomId not found")
        val userId = userIdOf(req, data) ?: ""
        val user = data.get("users", userId)
        val ownerId = room.str("ownerId") ?: "0"
        val password = room.str("password") ?: ""
        val policyId = room.int("policyId")
        val price = room.int("price")
        val out = JsonObject().apply {
            addProperty("roomId", roomId.toInt())
            addProperty("ownerId", ownerId.toLong())
            addProperty("roomName", room.str("name") ?: "")
            addProperty("notice", room.str("notice") ?: "")
            addProperty("privateFlag", if (password.isNotEmpty()) 1 else 0)
            addProperty("roomPassword", password)
            addProperty("allowMic", room.int("allowMic", 1))
            addProperty("coverUrl", room.str("coverUrl") ?: "")
            addProperty("backgroundUrl", room.str("backgroundUrl") ?: "")
            room.str("themeUrl")?.let { addProperty("themeUrl", it) }
            room.str("themePreviewUrl")?.let { addProperty("themePreviewUrl", it) }
            addProperty("roomMode", room.int("mode"))
            addProperty("seatMode", room.int("seatMode"))
            addProperty("showGiftEffect", room.int("showGiftEffect", 1))
            addProperty("userName", user?.str("name") ?: "")
            addProperty("delaySeconds", room.int("delaySeconds"))
            addProperty("policyId", policyId)
            data.get("policies", policyId)?.str("content")?.let { addProperty("policyContent", it) }
            addProperty("policyAgreed", policyId > 0 && data.get("policyAgreements", "$policyId:$userId") != null)
            addProperty("vipOnly", room.bool("vipOnly"))
            addProperty("userVip", data.get("vipUsers", userId) != null)
            addProperty("price", price)
            addProperty("paid", price > 0 && (userId == ownerId || data.get("roomPayments", "$roomId:$userId") != null))
            addProperty("pendingUserCount", room.int("pendingCount"))
            addProperty("levelJsonVersion", data.get("liveConfig", "1")?.int("levelVersion") ?: 0)
            addProperty("shareable", !room.has("shareable") || room.bool("shareable"))
            room.str("carMessageTemplate")?.let { addProperty("carMessageTemplate", it) }
            room.str("giftMessageTemplate")?.let { addProperty("giftMessageTemplate", it) }
            room.str("systemMessage")?.let { addProperty("systemMessage", it) }
            add("noticeSetting", JsonObject().apply {
                addProperty("status", room.int("noticeStatus"))
                addProperty("mode", room.int("noticeMode"))
            })
            addProperty("followed", data.get("follows", "$userId:$ownerId") != null)
        }
        return ok(JsonObject().apply { add("room", out) })
    }

    private fun roomDetail(req: StubRequest, data: StubData): StubResponse {
        val roomId = req.string("roomId") ?: return badRequest("roomId missing")
        val room = data.get("rooms", roomId) ?: return fail(ROOM_NOT_FOUND, "room $roomId not found")
        val userId = userIdOf(req, data) ?: ""
        val ownerId = room.str("ownerId") ?: "0"
        val owner = data.get("users", ownerId)
        val detail = JsonObject().apply {
            addProperty("roomId", roomId.toInt())
            addProperty("ownerId", ownerId.toLong())
            addProperty("ownerName", owner?.str("name") ?: "")
            addProperty("ownerAvatar", owner?.str("avatar") ?: "")
            addProperty("description", room.str("description") ?: room.str("notice") ?: "")
            addProperty("fansCount", data.find("follows") { it.str("ownerId") == ownerId }.size)
            addProperty("followed", data.get("follows", "$userId:$ownerId") != null)
        }
        return ok(JsonObject().apply { add("detail", detail) })
    }

    private fun roomExtra(req: StubRequest, data: StubData): StubResponse {
        val roomId = req.string("roomId") ?: return badRequest("roomId missing")
        val room = data.get("rooms", roomId) ?: return fail(ROOM_NOT_FOUND, "room $roomId not found")
        val title = room.str("extraTitle") ?: return fail(NO_ROOM_EXTRA, "room $roomId has no extra")
        val extra = JsonObject().apply {
            addProperty("roomId", roomId.toInt())
            addProperty("title", title)
            addProperty("content", room.str("extraContent") ?: "")
            room.str("extraImageUrl")?.let { addProperty("imageUrl", it) }
            room.str("extraLinkUrl")?.let { addProperty("linkUrl", it) }
        }
        return ok(JsonObject().apply { add("extra", extra) })
    }

    private fun userState(req: StubRequest, data: StubData): StubResponse {
        val userId = userIdOf(req, data) ?: return badRequest("userId missing")
        val user = data.get("users", userId) ?: return fail(USER_NOT_FOUND, "user $userId not found")
        val state = JsonObject().apply {
            addProperty("userId", userId.toLong())
            addProperty("userName", user.str("name") ?: "")
            addProperty("vip", data.get("vipUsers", userId) != null)
            addProperty("level", user.int("level"))
            addProperty("balance", user.int("coins"))
        }
        return ok(JsonObject().apply { add("state", state) })
    }

    private fun liveConfig(data: StubData): StubResponse {
        val row = data.get("liveConfig", "1") ?: JsonObject()
        row.remove("id")
        row.remove("levelVersion")
        return ok(JsonObject().apply { add("config", row) })
    }

    private fun levelConfig(data: StubData): StubResponse {
        val levels = JsonArray()
        data.all("levels").sortedBy { it.int("level") }.forEach { row -> row.remove("id"); levels.add(row) }
        return ok(JsonObject().apply {
            addProperty("version", data.get("liveConfig", "1")?.int("levelVersion") ?: 0)
            add("levels", levels)
        })
    }

    private fun agreePolicy(req: StubRequest, data: StubData): StubResponse {
        val userId = userIdOf(req, data) ?: return badRequest("userId missing")
        val policyId = req.string("policyId") ?: return badRequest("policyId missing")
        data.get("policies", policyId) ?: return fail(POLICY_NOT_FOUND, "policy $policyId not found")
        data.put("policyAgreements", "$policyId:$userId", JsonObject().apply {
            addProperty("policyId", policyId)
            addProperty("userId", userId)
        })
        return ok()
    }

    private fun policyPage(req: StubRequest, data: StubData): StubResponse {
        val policyId = req.string("policyId") ?: return badRequest("policyId missing")
        val policy = data.get("policies", policyId) ?: return fail(POLICY_NOT_FOUND, "policy $policyId not found")
        return bytes((policy.str("content") ?: "").toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
    }

    /** Pays a room's entry fee from the user's coins (once; the owner never pays). */
    private fun payRoom(req: StubRequest, data: StubData): StubResponse {
        val userId = userIdOf(req, data) ?: return badRequest("userId missing")
        val roomId = req.string("roomId") ?: return badRequest("roomId missing")
        val room = data.get("rooms", roomId) ?: return fail(ROOM_NOT_FOUND, "room $roomId not found")
        val user = data.get("users", userId) ?: return fail(USER_NOT_FOUND, "user $userId not found")
        val price = room.int("price")
        var coins = user.int("coins")
        val alreadyPaid = userId == room.str("ownerId") || data.get("roomPayments", "$roomId:$userId") != null
        if (price > 0 && !alreadyPaid) {
            if (coins < price) return fail(NOT_ENOUGH_COINS, "not enough coins: $coins < $price")
            coins -= price
            data.update("users", userId) { it.addProperty("coins", coins) }
            data.put("roomPayments", "$roomId:$userId", JsonObject().apply {
                addProperty("roomId", roomId)
                addProperty("userId", userId)
                addProperty("price", price)
            })
        }
        return ok(JsonObject().apply { addProperty("balance", coins) })
    }

    /** The room's compere background-music list (table compereMusic, rows with a roomId). */
    private fun compereMusic(req: StubRequest, data: StubData): StubResponse {
        val roomId = req.string("roomId") ?: return badRequest("roomId missing")
        data.get("rooms", roomId) ?: return fail(ROOM_NOT_FOUND, "room $roomId not found")
        val list = JsonArray()
        data.find("compereMusic") { it.str("roomId") == roomId }.forEach { row ->
            list.add(JsonObject().apply {
                addProperty("id", row.int("id"))
                addProperty("name", row.str("name") ?: "")
                addProperty("url", row.str("url") ?: "")
                addProperty("duration", row.int("duration"))
            })
        }
        return ok(JsonObject().apply { add("list", list) })
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.int(name: String, default: Int = 0): Int = str(name)?.toIntOrNull() ?: default
    private fun JsonObject.bool(name: String): Boolean = str(name)?.let { it == "true" || it == "1" } ?: false
}
