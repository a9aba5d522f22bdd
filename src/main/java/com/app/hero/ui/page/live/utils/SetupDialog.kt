package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.app.hero.ui.R

/**
 * The specify-sing setup dialog: the room details (or the AI Q&A text), whether the room is
 * followed, the seconds left, and the choice of quality. Picking a quality starts the song
 * (onChangeQuality); closing leaves it (onCloseUrl). It can't be cancelled with back.
 */
class SetupDialog(
    private val detail: String?,
    private val follow: Boolean,
    activity: ComponentActivity,
    leftResidenceTime: Int,
    private val onChangeQuality: (Boolean) -> Unit,
    private val onCloseUrl: () -> Unit,
    private val aiQaText: String? = null,
) : Dialog(activity) {

    private val countdownView = TextView(activity)
    private val buttons = LinearLayout(activity)

    /** Seconds left as last shown. */
    var remainTime: Int = leftResidenceTime
        private set

    init {
        setCancelable(false)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        val text = aiQaText ?: detail
        if (!text.isNullOrEmpty()) {
            root.addView(TextView(activity).apply { this.text = text })
        }
        if (follow) {
            root.addView(TextView(activity).apply { setText(R.string.live_setup_followed) })
        }
        root.addView(countdownView)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.addView(Button(activity).apply {
            setText(R.string.live_setup_standard)
            setOnClickListener { chooseQuality(false) }
        })
        buttons.addView(Button(activity).apply {
            setText(R.string.live_setup_hd)
            setOnClickListener { chooseQuality(true) }
        })
        root.addView(buttons)
        root.addView(Button(activity).apply {
            setText(R.string.live_setup_close)
            setOnClickListener { onCloseUrl() }
        })
        setContentView(root)
        updateRemainTime(leftResidenceTime)
    }

    private fun chooseQuality(hd: Boolean) {
        // One choice only: the buttons go away and the countdown stops at the store's 0.
        buttons.visibility = View.GONE
        onChangeQuality(hd)
    }

    fun updateRemainTime(remainTime: Int) {
        this.remainTime = remainTime
        countdownView.text = context.getString(R.string.live_setup_countdown, remainTime)
    }
}
