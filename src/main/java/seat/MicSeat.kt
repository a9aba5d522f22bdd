package seat

/**
 * One gift as the banner (barrage.GiftBarrage) and the animation loaders show it: who sent which
 * gift, how many, to whom.
 *
 * @property barrageEnabled true while the room shows gifts as a moving barrage (set by the binding
 * before the banner shows the seat).
 */
data class MicSeat(
    val userId: String? = null,
    val userName: String? = null,
    val userAvatar: String? = null,
    val receiverName: String? = null,
    val giftId: String? = null,
    val giftName: String? = null,
    val giftIcon: String? = null,
    val count: Int = 0,
) {
    var barrageEnabled: Boolean = false
}
