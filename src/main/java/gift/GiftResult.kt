package gift

import com.google.gson.JsonElement

/**
 * The server's answer to sending a gift: [extra] is appended to the room's gift notice and
 * [giftData] (e.g. who may see the gift) travels in the gift message's extra.
 */
data class GiftResult(
    val extra: String = "",
    val giftData: JsonElement? = null,
)
