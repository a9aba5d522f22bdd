package giftanimation

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.hero.ui.context.BaseActivity
import player.VideoItemDrawable
import seat.MicSeat

/**
 * A full-screen animation-file gift over the whole fill layout; it plays once. Its view is tagged
 * with this loader so that the same gift is not started twice while it plays ([matches]).
 */
class FillAnimationLoader(
    private val activity: BaseActivity,
    layout: RelativeLayout,
    private val drawable: VideoItemDrawable,
    private val seat: MicSeat?,
) : AnimationLoader<MicSeat?>(layout) {

    /** True when this animation plays the gift with id [giftId]. */
    fun matches(giftId: String?): Boolean = giftId != null && seat?.giftId == giftId

    override fun createView(): View = ImageView(activity).apply {
        scaleType = ImageView.ScaleType.FIT_XY
        setImageDrawable(this@FillAnimationLoader.drawable)
        tag = this@FillAnimationLoader
        contentDescription = "fill:${seat?.giftId}"
    }

    override fun layoutParams(): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

    override fun durationMs(): Long = drawable.videoItem.durationMs

    override fun endValue(): MicSeat? = seat
}
