// Stand-in for the outside animation-file player's drawable (see VideoPlayer.kt).
package player

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/** Shows [videoItem]: its frame picture scaled into the bounds, or a plain frame coloured from the file. */
class VideoItemDrawable(val videoItem: VideoItem) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        // A colour derived from the file's content, half transparent.
        color = (videoItem.data.contentHashCode() and 0x00FFFFFF) or 0x80000000.toInt()
    }
    private var alphaValue = 255

    override fun draw(canvas: Canvas) {
        val frame = videoItem.frame
        if (frame != null) {
            canvas.drawBitmap(frame, null, bounds, paint)
        } else {
            canvas.drawRect(bounds, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        alphaValue = alpha
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = alphaValue

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = videoItem.width.takeIf { it > 0 } ?: -1

    override fun getIntrinsicHeight(): Int = videoItem.height.takeIf { it > 0 } ?: -1

    override fun onBoundsChange(bounds: Rect) {
        invalidateSelf()
    }
}
