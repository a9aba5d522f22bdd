// Stand-in for the app's HTTP API server: the gift and user-profile routes.
// Answers are computed from the in-memory data (seed.json, seed_gifts.json) and the request.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubServer.Companion.badRequest
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.ok

object GiftRoutes : RouteSet {

    const val ROOM_NOT_FOUND = 2001
    const val USER_NOT_FOUND = 2004
    const val GIFT_NOT_FOUND = 4001
    const val NOT_ENOUGH_COINS = 4002

    override fun register(server: StubServer) {
        server.route("gift/panel") { req, data -> panel(req, data) }
        server.route("gift/info") { req, data -> info(req, data) }
        server.route("gift/send") { req, data -> send(req, data) }
        server.route("gift/message") { req, data -> message(req, data) }
        server.route("user/profile") { req, data -> profile(req, data) }
    }

    /** The gifts of room `roomId` (0 or missing = no room: every gift), by sort then id. */
    private fun panel(req: StubRequest, data: StubData): StubResponse {
        val roomId = req.string("roomId")?.takeIf { it != "0" && it.isNotEmpty() }
        if (roomId != null && data.get("rooms", roomId) == null) return fail(ROOM_NOT_FOUND, "room $roomId not found")
        val gifts = JsonArray()
        data.all("gifts")
            .sortedWith(compareBy({ it.get("sort")?.asInt ?: Int.MAX_VALUE }, { it.get("id").asString.toIntOrNull() ?: 0 }))
            .forEach { gifts.add(giftJson(it)) }
        return ok(JsonObject().apply { add("gifts", gifts) })
    }

    /** One gift by `giftId`. */
    private fun info(req: StubRequest, data: StubData): StubResponse {
        val giftId = req.string("giftId") ?: return badRequest("giftId missing")
        val gift = data.get("gifts", giftId) ?: return fail(GIFT_NOT_FOUND, "gift $giftId not found")
        return ok(JsonObject().apply { add("gift", giftJson(gift)) })
    }

    /**
     * `userId` sends gift `giftId` in `roomId`: the price is taken from the user's coins (refused
     * when they don't suffice); the send is recorded in table giftSends.
     */
    private fun send(req: StubRequest, data: StubData): StubResponse {
        val giftId = req.string("giftId") ?: return badRequest("giftId missing")
        val userId = req.string("userId")?.takeIf { it.isNotEmpty() } ?: return badRequest("userId missing")
        val gift = data.get("gifts", giftId) ?: return fail(GIFT_NOT_FOUND, "gift $giftId not found")
        val user = data.get("users", userId) ?: return fail(USER_NOT_FOUND, "user $userId not found")
        val price = gift.get("price")?.asInt ?: 0
        val coins = user.get("coins")?.asInt ?: 0
        if (coins < price) return fail(NOT_ENOUGH_COINS, "user $userId has $coins coins, gift $giftId costs $price")
        data.update("users", userId) { it.addProperty("coins", coins - price) }
        val sendId = data.nextId("giftSends")
        data.put("giftSends", sendId, JsonObject().apply {
            addProperty("userId", userId)
            addProperty("giftId", giftId)
            addProperty("roomId", req.string("roomId") ?: "0")
            addProperty("price", price)
        })
        val payload = JsonObject().apply {
            addProperty("giftId", giftId.toIntOrNull() ?: 0)
            addProperty("title", gift.get("name")?.asString ?: "")
        }
        return ok(JsonObject().apply {
            add("payload", payload)
            add("detail", giftJson(gift))
            addProperty("coins", coins - price)
        })
    }

    /** A gift message posted to a room (the JSON body); stored in table giftMessages, answered with its id. */
    private fun message(req: StubRequest, data: StubData): StubResponse {
        val body = runCatching { JsonParser.parseString(req.bodyText) }.getOrNull()
        if (body == null || !body.isJsonObject) return badRequest("gift message missing")
        val id = data.nextId("giftMessages")
        data.put("giftMessages", id, body.asJsonObject)
        return ok(JsonObject().apply { addProperty("id", id) })
    }

    /** The profile of `userId`: userId, nickName, headUrl. */
    private fun profile(req: StubRequest, data: StubData): StubResponse {
        val userId = req.string("userId") ?: return badRequest("userId missing")
        val user = data.get("users", userId) ?: return fail(USER_NOT_FOUND, "user $userId not found")
        return ok(JsonObject().apply {
            addProperty("userId", userId)
            user.get("name")?.let { add("nickName", it) }
            user.get("avatar")?.let { add("headUrl", it) }
        })
    }

    /** A gift row as the app reads it (numeric id). */
    private fun giftJson(row: JsonObject): JsonObject = row.deepCopy().apply {
        get("id")?.asString?.toIntOrNull()?.let { addProperty("id", it) }
    }
}
