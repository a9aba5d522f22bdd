package com.app.hero.ui.page.live

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import com.app.hero.ui.R

/**
 * The live room's loading dialog. [show] makes the holder; the dialog appears on the first
 * [update] (with its tip text) and goes away on [dismiss].
 */
class LoadingDialogs private constructor(private val activity: Activity) {
    private var dialog: Dialog? = null
    private var tipView: TextView? = null

    /** Shows the dialog (if hidden) with [tip]. */
    fun update(tip: String) {
        if (activity.isFinishing) return
        val current = dialog ?: Dialog(activity).also { d ->
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null)
            tipView = view.requireViewById(R.id.loading_tip)
            d.setContentView(view)
            d.setCancelable(false)
            dialog = d
        }
        tipView?.text = tip
        if (!current.isShowing) current.show()
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    companion object {
        @JvmStatic
        fun show(activity: Activity): LoadingDialogs = LoadingDialogs(activity)
    }
}
