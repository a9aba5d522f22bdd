package liveroom

import com.app.hero.model.toJsonObject
import com.google.gson.JsonObject

/**
 * A room message in its raw JSON form (the wire keys of LiveMessage / ChatMessage), as the
 * listener world passes it around.
 */
class LiveMsgInfo(val json: JsonObject) {

    private fun string(key: String): String? =
        json.get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    val type: Int get() = string("type")?.toIntOrNull() ?: -1
    val sendUserId: String? get() = string("sendUserId")
    val rcvUserId: String? get() = string("userId")
    val content: String? get() = string("msgContent")

    override fun toString(): String = json.toString()

    companion object {
        /** The message in [json], or null when it is not a JSON object. */
        @JvmStatic
        fun fromJson(json: String?): LiveMsgInfo? = json.toJsonObject()?.let(::LiveMsgInfo)

        /** The message's JSON text. */
        @JvmStatic
        fun getJson(info: LiveMsgInfo): String = info.json.toString()
    }
}
