package gift

/**
 * The gift extra carried in a gift message's content (MessageContent.Gift.giftMsg).
 *
 * @property visibleIds "|"-separated user ids that may see the gift; null/empty = everyone, "0" = no one.
 * @property giftWidth the number of gifts sent at once, as the server writes it in the extra.
 */
data class ContentExtra(
    val visibleIds: String? = null,
    val giftWidth: Int? = null,
) {
    /** The number of gifts the message carries; the banner shows only messages with a count above 0. */
    fun count(): Int? = giftWidth
}
