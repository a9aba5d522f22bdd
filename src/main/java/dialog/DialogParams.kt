package dialog

import androidx.annotation.StringRes

/** A prompt dialog: a title, a message and a confirm button (a 0 id leaves that part out). */
data class DialogParams(
    @StringRes val title: Int = 0,
    @StringRes val message: Int = 0,
    @StringRes val confirmText: Int = 0,
    @StringRes val cancelText: Int = 0,
    val onConfirm: (() -> Unit)? = null,
)
