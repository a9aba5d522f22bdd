package gift

import com.app.hero.ui.page.live.utils.GiftSoundResource
import com.app.hero.ui.page.live.utils.GiftType

/**
 * A gift's sound to play: [soundUrl] is the sound's url, [soundVersion] its version (a new version is
 * downloaded again). Played at the voice volume, as every gift sound.
 */
data class SoundRequest(
    val soundUrl: String,
    val soundVersion: Int,
) : GiftSoundResource {
    override val type: GiftType get() = GiftType.Gift
    override val url: String get() = soundUrl
    override val path: String? get() = null
    override val name: String? get() = null
    override val isLoop: Boolean get() = false
    override val version: Int get() = soundVersion
}
