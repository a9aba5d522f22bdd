package giftpanel

/** The gift panel of a room: the gifts it offers. */
data class GiftPanel(
    val gifts: List<PanelGift> = emptyList(),
) {
    /** How many gifts the panel offers. */
    fun count(): Int? = gifts.size

    /** The panel's gift with id [giftId], or null. */
    fun find(giftId: Int): PanelGift? = gifts.firstOrNull { it.id == giftId }
}
