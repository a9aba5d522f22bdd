package payload

import com.app.hero.model.GsonProvider
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The extra of an outgoing gift message. Its key is the one MessageContent.Gift reads
 * (giftMsg), so the receiver parses [giftData] as the gift's ContentExtra.
 */
data class GiftPayload(
    @SerializedName("giftMsg") val giftData: JsonElement? = null,
    @SerializedName("isTryGift") val isTryGift: Int? = null,
) {
    fun toJsonElement(): JsonElement = GsonProvider.toJsonTree(this)
}
