package dialog

import androidx.annotation.StringRes

/**
 * A two-button dialog a view model asks its screen to show: [negative] runs [onCancel],
 * [positive] runs [onConfirm]. A 0 id leaves that part out.
 */
data class DialogConfig(
    @StringRes val title: Int,
    @StringRes val message: Int,
    @StringRes val negative: Int = 0,
    @StringRes val positive: Int = 0,
    val cancelable: Boolean = true,
    val onCancel: (() -> Unit)? = null,
    val onConfirm: (() -> Unit)? = null,
)
