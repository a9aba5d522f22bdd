/*
 * Turns each emitted SongInfoSource into a gift animation and reports which sound to play. emit
 * maps the item to an optional GiftItem and works out a loop flag. It then either hands a cached
 * video to VideoPlayer with a VideoLoadCallback or starts a BitmapGiftLoader on the main thread.
 * sendResult runs right after playback starts, not when it ends. handleLayoutMessage removes
 * finished bitmap views through the shared scope, and VideoLoadCallback cleans up video views the
 * same way.
 */
package app.live.binding

import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.children
import cache.BitmapCache
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.page.live.LiveUtils
import com.app.hero.ui.page.live.utils.SongInfoSource
import util.StreamUtils
import gift.GiftItem
import giftanimation.BitmapGiftLoader
import giftanimation.FillAnimationLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import player.VideoPlayer
import storage.FileStore
import java.io.File
import java.io.FileInputStream

/**
 * Plays one gift per emitted item. Types 1, 3 and 4 use a cached video named by animationUrl; other types
 * use a bitmap loaded by pictureUrl.
 */
internal class GiftCollector(
    private val activity: BaseActivity,
    private val giftLayout: RelativeLayout,
    private val fillLayout: RelativeLayout,
    private val mapper: (SongInfoSource) -> GiftItem?,
    private val onDone: (() -> Unit)?,
    private val onSend: ((String?, Int?) -> Unit)?,
    private val scope: CoroutineScope,
) : FlowCollector<SongInfoSource> {
    private val TAG = "runBoolean"

    /**
     * Any exception, including one from mapper, is logged and the item skipped; collection goes on
     * with the next item. A cancellation ends the collection.
     */
    override suspend fun emit(value: SongInfoSource) {
        try {
            // A null result is allowed: the video key then falls back to an empty string, and
            // sendResult uses only the item's own sound fields.
            val gift = mapper.invoke(value)
            // Missing count and showType count as 0, so an item with no count never loops.
            val count = value.count ?: 0
            val showType = value.showType ?: 0
            // Count below 36 never loops, 36 to 98 loops only when repeat is 1, and 99 or more
            // always loops. For example, count 50 with repeat 0 gives false, and count 120 gives
            // true.
            val loop =
                if (36 <= count) {
                    value.repeat == 1 || 99 <= count
                } else {
                    false
                }
            // A null giftIndex stays null here; the string form is what fill-layer animations are
            // matched against.
            val index = value.giftIndex?.toString()
            // 1、3、4 类型播放视频动画，其余类型播放位图动画
            when (value.animType) {
                1, 3, 4 -> {
                    if (value.animType == 3) {
                        // 填充层已有同一礼物的动画时不再重复播放
                        if (fillLayout.children.any { (it.tag as? FillAnimationLoader)?.matches(index) == true }) {
                            // Returning here also skips sendResult, so a duplicate fill animation
                            // reports no sound.
                            return
                        }
                    }
                    // The file is only looked up here, never downloaded; it must already be in the
                    // video cache under the name derived from animationUrl.
                    val videoFile =
                        File(
                            LiveUtils.cacheDir(FileStore.VIDEO),
                            LiveUtils.cacheName(FileStore.VIDEO, value.animationUrl),
                        )
                    // With no cached file nothing plays, yet sendResult below still reports the
                    // sound.
                    if (videoFile.exists()) {
                        // VideoLoadCallback decides which layer the video goes on and what happens
                        // if it fails to load.
                        VideoPlayer
                            .create()
                            .play(
                                StreamUtils.wrap(FileInputStream(videoFile)),
                                gift?.getKey() ?: "",
                                VideoLoadCallback(
                                    song = value,
                                    giftLayout = giftLayout,
                                    fillLayout = fillLayout,
                                    activity = activity,
                                    loop = loop,
                                    gift = gift,
                                    giftIndex = index,
                                    scope = scope,
                                    onDone = onDone,
                                    file = videoFile,
                                ),
                            )
                    }
                    sendResult(value, gift)
                    return
                }

                else -> {
                    val bitmap = BitmapCache.getInstance().load(FileStore.VIDEO.toPath(value.pictureUrl))
                    val loader =
                        BitmapGiftLoader(
                            activity,
                            giftLayout,
                            bitmap,
                            count,
                            showType,
                            loop,
                            false,
                            index,
                            gift,
                        )
                    // The loader adds views, so it is started on the main thread, while collection
                    // itself runs on IO.
                    withContext(Dispatchers.Main) {
                        loader.start { message, text ->
                            handleLayoutMessage(scope, onDone, giftLayout, message, text)
                        }
                    }
                    sendResult(value, gift)
                    return
                }
            }
        } catch (e: Exception) {
            // CancellationException is itself an Exception, so without this rethrow the catch
            // would swallow it.
            if (e is CancellationException) throw e
            Logger.d(e, "runBoolean $TAG")
        }
    }

    /**
     * The item's own soundUrl and soundVersion take precedence over those of the mapped GiftItem.
     */
    private fun sendResult(value: SongInfoSource, gift: GiftItem?) {
        // With no onSend nothing is reported. Otherwise each field of the item wins: an item
        // soundVersion of null with a gift soundVersion of 5 sends 5, and both null sends null.
        val callback = onSend
        if (callback != null) {
            callback(value.soundUrl ?: gift?.soundUrl, value.soundVersion ?: gift?.soundVersion)
        }
    }

    /**
     * Removal is posted to the main thread in scope, but onDone runs at once on the calling
     * thread, so onDone may fire before the view is gone. A message with no View in obj triggers
     * neither.
     */
    private fun handleLayoutMessage(
        scope: CoroutineScope,
        onDone: (() -> Unit)?,
        giftAnimation: RelativeLayout,
        message: Message?,
        text: String?,
    ) {
        val animView = message?.obj as? View
        if (animView != null) {
            scope.launch(Dispatchers.Main) {
                giftAnimation.removeView(animView)
            }
            onDone?.invoke()
        }
        // The message is recycled in every case, only after obj has been read, because a recycled
        // Message must not be touched again.
        message?.recycle()
    }
}
