package giftanimation

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.hero.ui.context.BaseActivity
import gift.GiftItem

/**
 * A picture gift: the gift's picture shown in the gift layout for [PLAY_MS] per play (three plays
 * when [loop]). [showType] 1 puts it at the bottom, 2 at the top, else in the centre; [fullScreen]
 * stretches it over the layout. The end is reported with the gift's [index].
 */
class BitmapGiftLoader(
    private val activity: BaseActivity,
    layout: RelativeLayout,
    private val bitmap: Bitmap?,
    private val count: Int,
    private val showType: Int,
    private val loop: Boolean,
    private val fullScreen: Boolean,
    private val index: String?,
    private val gift: GiftItem?,
) : AnimationLoader<String?>(layout) {

    override fun createView(): View = ImageView(activity).apply {
        scaleType = if (fullScreen) ImageView.ScaleType.FIT_XY else ImageView.ScaleType.FIT_CENTER
        setImageBitmap(bitmap)
        contentDescription = "gift:$index x$count"
    }

    override fun layoutParams(): RelativeLayout.LayoutParams {
        if (fullScreen) {
            return RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        }
        return sizedParams(gift?.width ?: 0, gift?.height ?: 0).apply {
            when (showType) {
                1 -> { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); addRule(RelativeLayout.CENTER_HORIZONTAL) }
                2 -> { addRule(RelativeLayout.ALIGN_PARENT_TOP); addRule(RelativeLayout.CENTER_HORIZONTAL) }
                else -> addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }

    override fun durationMs(): Long = PLAY_MS * if (loop) LOOP_PLAYS else 1

    override fun endValue(): String? = index

    companion object {
        const val PLAY_MS = 2000L
    }
}
