package app.live.binding

import android.graphics.Bitmap
import com.app.hero.ui.page.live.utils.LiveSoundResource

/** A burst together with the content used to show it. */
sealed interface BurstResult {
    val burst: LiveSoundResource

    /** The burst shown as a bitmap. */
    data class Picture(override val burst: LiveSoundResource, val bitmap: Bitmap) : BurstResult

    /** The burst shown in a web view at [url]. */
    data class WebView(override val burst: LiveSoundResource, val url: String) : BurstResult
}
