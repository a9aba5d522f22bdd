package dialog

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** Builds and shows the app's alert dialogs. Every function returns the dialog, already shown. */
object DialogBuilder {

    /**
     * A dialog with optional [title], [message], [positive] and [negative] buttons (0 = none).
     * [config] may change the builder (e.g. set a view) before the dialog is created.
     */
    fun show(
        activity: Activity,
        @StringRes title: Int = 0,
        message: CharSequence? = null,
        @StringRes positive: Int = 0,
        @StringRes negative: Int = 0,
        cancelable: Boolean = false,
        config: AlertDialog.Builder.() -> Unit = {},
        onNegative: (() -> Unit)? = null,
        onPositive: (() -> Unit)? = null,
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity).setCancelable(cancelable)
        if (title != 0) builder.setTitle(title)
        if (message != null) builder.setMessage(message)
        if (positive != 0) builder.setPositiveButton(positive) { _, _ -> onPositive?.invoke() }
        if (negative != 0) builder.setNegativeButton(negative) { _, _ -> onNegative?.invoke() }
        if (cancelable) builder.setOnCancelListener { onNegative?.invoke() }
        builder.config()
        return builder.show()
    }

    /**
     * The ok/no form: [okId] runs [onOk] (given the activity), [noId] runs [onNo]. Without
     * [onOk] the ok button runs [onNo] (a one-button dialog's handler is onNo). Cancelling a
     * cancelable dialog runs [onNo].
     */
    fun showDialog(
        activity: Activity,
        message: CharSequence? = null,
        @StringRes messageId: Int = 0,
        @StringRes titleId: Int = 0,
        @StringRes okId: Int = 0,
        @StringRes noId: Int = 0,
        cancelable: Boolean = true,
        onOk: ((ComponentActivity?) -> Unit)? = null,
        onNo: (() -> Unit)? = null,
    ): AlertDialog =
        show(
            activity, titleId, message ?: messageId.takeIf { it != 0 }?.let(activity::getString), okId, noId, cancelable,
            onNegative = onNo,
            onPositive = { if (onOk != null) onOk(activity as? ComponentActivity) else onNo?.invoke() },
        )

    /** Shows a view model's [DialogConfig]. */
    fun show(activity: Activity, config: DialogConfig): AlertDialog =
        show(
            activity = activity,
            title = config.title,
            message = if (config.message != 0) activity.getString(config.message) else null,
            positive = config.positive,
            negative = config.negative,
            cancelable = config.cancelable,
            onNegative = config.onCancel,
            onPositive = config.onConfirm,
        )
}
