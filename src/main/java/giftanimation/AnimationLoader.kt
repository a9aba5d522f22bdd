package giftanimation

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.RelativeLayout

/**
 * Shared steps of the gift animation loaders: add a view to the layout, play it for a while, then
 * report the end with a [Message] whose `obj` is the view (the caller removes the view).
 * Everything runs on the main thread.
 */
abstract class AnimationLoader<X>(protected val layout: RelativeLayout) {

    /** Adds the animation and calls [onEnd] once it has played; `Message.obj` is the view. */
    fun start(onEnd: (Message?, X) -> Unit) {
        val view = createView()
        layout.addView(view, layoutParams())
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(FADE_MS).start()
        Handler(Looper.getMainLooper()).postDelayed({
            val message = Message.obtain().apply { obj = view }
            onEnd(message, endValue())
        }, durationMs())
    }

    protected abstract fun createView(): View
    protected abstract fun layoutParams(): RelativeLayout.LayoutParams
    /** How long the animation stays, loops included. */
    protected abstract fun durationMs(): Long
    /** The value reported with the end message. */
    protected abstract fun endValue(): X

    protected fun sizedParams(width: Int, height: Int): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(
            if (width > 0) width else RelativeLayout.LayoutParams.WRAP_CONTENT,
            if (height > 0) height else RelativeLayout.LayoutParams.WRAP_CONTENT,
        )

    companion object {
        const val FADE_MS = 200L
        /** How many times a looping gift plays. */
        const val LOOP_PLAYS = 3
    }
}
