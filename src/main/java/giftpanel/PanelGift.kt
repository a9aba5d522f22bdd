package giftpanel

/**
 * One gift of the gift panel, as the server describes it (routes in stubs/, file gift routes).
 *
 * @property animType 1, 3, 4 = animation file ([effectUrl]; 3 and 4 full screen), else a picture ([icon]).
 * @property showType 3 = always sent as a single gift.
 * @property soundUrl / [soundVersion] the sound played with the animation.
 */
data class PanelGift(
    val id: Int = 0,
    val name: String? = null,
    val icon: String? = null,
    val effectId: Int? = null,
    val effectUrl: String? = null,
    val duration: Int? = null,
    val animType: Int? = null,
    val showType: Int? = null,
    val soundUrl: String? = null,
    val soundVersion: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
)
