/*
 * Places a loaded gift video on screen and cleans up after it. Types 3 and 4 go to the fill layer
 * through FillAnimationLoader; other types go to the gift layer through GiftAnimationLoader with
 * the loop flag and gift. Both finished-view handlers remove the view on the main thread through
 * the shared scope and then call onDone. A failed load deletes the cached file.
 */
package app.live.binding

import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.children
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.page.live.LiveUtils
import com.app.hero.ui.page.live.utils.SongInfoSource
import common.FileUtils
import gift.GiftItem
import giftanimation.FillAnimationLoader
import giftanimation.GiftAnimationLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import seat.MicSeat
import player.VideoItem
import player.VideoItemDrawable
import player.VideoPlayer
import java.io.File

internal class VideoLoadCallback(
    private val song: SongInfoSource,
    private val fillLayout: RelativeLayout,
    private val activity: BaseActivity,
    private val giftLayout: RelativeLayout,
    private val loop: Boolean,
    private val gift: GiftItem?,
    private val giftIndex: String?,
    private val scope: CoroutineScope,
    private val onDone: (() -> Unit)?,
    private val file: File,
) : VideoPlayer.Callback {
    override fun onVideoLoaded(videoItem: VideoItem) {
        val drawable = VideoItemDrawable(videoItem)
        // 3、4 类型的动画播放在填充层，其余播放在礼物层
        when (song.animType) {
            3, 4 -> {
                // This check runs again once the video has loaded, and it also covers type 4,
                // which GiftCollector does not check before playing; a match drops this video.
                if (fillLayout.children.any { (it.tag as? FillAnimationLoader)?.matches(giftIndex) == true }) {
                    return
                }
                LiveUtils.seatOf(song).let {
                    FillAnimationLoader(activity, fillLayout, drawable, it).start { message, seat ->
                        handleFillMessage(scope, onDone, fillLayout, message, seat)
                    }
                }
            }

            else ->
                LiveUtils.seatOf(song).let {
                    // Only the gift layer gets the loop flag and GiftItem; fill animations take
                    // just the drawable and seat.
                    GiftAnimationLoader(activity, giftLayout, drawable, it, loop, gift).start { message, seat ->
                        handleGiftMessage(scope, onDone, giftLayout, message, seat)
                    }
                }
        }
    }

    override fun onVideoFailed() {
        // With the file gone, GiftCollector finds no cached video for this url and plays nothing
        // until it is cached again.
        FileUtils.delete(file)
    }

    private fun handleFillMessage(
        scope: CoroutineScope,
        onDone: (() -> Unit)?,
        animationFillLayout: RelativeLayout,
        message: Message?,
        seat: MicSeat?,
    ) {
        val animView = message?.obj as? View
        if (animView != null) {
            // onDone below runs without waiting for this removal.
            scope.launch(Dispatchers.Main) {
                animationFillLayout.removeView(animView)
            }
            onDone?.invoke()
        }
        message?.recycle()
    }

    private fun handleGiftMessage(
        scope: CoroutineScope,
        onDone: (() -> Unit)?,
        giftAnimation: RelativeLayout,
        message: Message?,
        seat: MicSeat?,
    ) {
        val animView = message?.obj as? View
        if (animView != null) {
            scope.launch(Dispatchers.Main) {
                giftAnimation.removeView(animView)
            }
            onDone?.invoke()
        }
        // The message is recycled whether or not it carried a view, and only after obj has been
        // read.
        message?.recycle()
    }
}
