package giftanimation

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.hero.ui.context.BaseActivity
import gift.GiftItem
import player.VideoItemDrawable
import seat.MicSeat

/**
 * An animation-file gift in the gift layout, centred, at the gift's size (else the animation's own
 * size); it plays once, or three times when [loop]. The end is reported with the [seat].
 */
class GiftAnimationLoader(
    private val activity: BaseActivity,
    layout: RelativeLayout,
    private val drawable: VideoItemDrawable,
    private val seat: MicSeat?,
    private val loop: Boolean,
    private val gift: GiftItem?,
) : AnimationLoader<MicSeat?>(layout) {

    override fun createView(): View = ImageView(activity).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageDrawable(this@GiftAnimationLoader.drawable)
        contentDescription = "gift:${seat?.giftId ?: gift?.id}"
    }

    override fun layoutParams(): RelativeLayout.LayoutParams =
        sizedParams(gift?.width ?: 0, gift?.height ?: 0).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }

    override fun durationMs(): Long = drawable.videoItem.durationMs * if (loop) LOOP_PLAYS else 1

    override fun endValue(): MicSeat? = seat
}
