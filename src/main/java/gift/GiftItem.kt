package gift

/**
 * A gift as the animation engine plays it: its id, the size to show it at (0 = the animation's
 * own size) and the sound handed back when it plays ([soundUrl], [soundVersion]).
 */
class GiftItem {
    var id: String? = null
    var width: Int = 0
    var height: Int = 0
    var soundUrl: String? = null
    var soundVersion: Int = 0

    /** The key the animation player caches this gift's animation under. */
    fun getKey(): String = id?.let { "gift_$it" } ?: ""

    override fun toString(): String = "GiftItem(id=$id, width=$width, height=$height, soundUrl=$soundUrl, soundVersion=$soundVersion)"
}
