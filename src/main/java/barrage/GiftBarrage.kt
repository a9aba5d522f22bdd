/*
 * Shows gift messages as banner lines stacked in a vertical column, which is created inside the
 * container on the first show. Each show call adds one line at the bottom and removes the oldest
 * line first when MAX_LINES are already showing. In barrage mode the new line slides in from the
 * right edge. A delayed task on the main looper removes each line SHOW_MS after it was added.
 */
package barrage

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.app.hero.ui.R
import seat.MicSeat

/**
 * The gift banner: one line per gift ("sender → gift xN") in [container], [widthPx] wide, at most
 * [MAX_LINES] at a time (the oldest goes first). Each line stays [SHOW_MS]; in barrage mode
 * ([MicSeat.barrageEnabled]) it also slides in from the right edge.
 */
class GiftBarrage(
    private val activity: FragmentActivity,
    private val container: ViewGroup,
    private val widthPx: Int,
) {
    /**
     * Line removals are posted to the main looper, the thread that owns these views.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The column is built and added to the container on the first show, so a barrage that shows
     * nothing adds no view.
     */
    private val column: LinearLayout by lazy {
        LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            container.addView(this, ViewGroup.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /** Shows [seat] as one banner line. */
    fun show(seat: MicSeat) {
        // Removing index 0 before adding keeps the count at MAX_LINES or fewer; for example, a
        // fourth gift while three lines show drops the oldest first.
        if (column.childCount >= MAX_LINES) column.removeViewAt(0)
        val line = TextView(activity).apply {
            text = textOf(seat)
            setTextColor(Color.WHITE)
            maxLines = 1
            gravity = Gravity.CENTER_VERTICAL
            setPadding(PADDING, PADDING / 2, PADDING, PADDING / 2)
            background = GradientDrawable().apply {
                cornerRadius = 40f
                setColor(0x99000000.toInt())
            }
        }
        column.addView(line, LinearLayout.LayoutParams(widthPx, FrameLayout.LayoutParams.WRAP_CONTENT))
        if (seat.barrageEnabled) {
            // The line starts one full banner width to the right and slides to its place over
            // SLIDE_MS.
            line.translationX = widthPx.toFloat()
            line.animate().translationX(0f).setDuration(SLIDE_MS).start()
        }
        // If the cap already removed this line, removeView finds no such child and does nothing.
        handler.postDelayed({ column.removeView(line) }, SHOW_MS)
    }

    private fun textOf(seat: MicSeat): String {
        // A null or empty name falls back to the id, and a null id falls back to an empty string.
        val sender = seat.userName?.takeIf { it.isNotEmpty() } ?: seat.userId.orEmpty()
        // The receiver part is " → name", or empty when there is no receiver name.
        val receiver = seat.receiverName?.takeIf { it.isNotEmpty() }?.let { " → $it" }.orEmpty()
        val gift = seat.giftName?.takeIf { it.isNotEmpty() } ?: seat.giftId.orEmpty()
        return activity.getString(R.string.gift_barrage_line, sender, receiver, gift, seat.count)
    }

    companion object {
        const val MAX_LINES = 3
        const val SHOW_MS = 3000L
        const val SLIDE_MS = 400L
        private const val PADDING = 16
    }
}
