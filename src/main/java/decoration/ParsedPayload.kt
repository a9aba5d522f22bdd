package decoration

import com.google.gson.annotations.SerializedName

/**
 * The decorate page's configuration, as the web page sends it (base64 JSON of the `config` command)
 * or the server returns it with a sent gift: which gift to show and how.
 */
data class ParsedPayload(
    @SerializedName("giftId") val giftId: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("background") val background: String? = null,
    @SerializedName("loop") val loop: Boolean? = null,
)
