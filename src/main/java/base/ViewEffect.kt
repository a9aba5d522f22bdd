package base

import dialog.DialogParams

/** One-off things a view model asks its screen to show. */
sealed interface ViewEffect {
    /** A short text shown in place (e.g. a snackbar). */
    data class Message(val text: String) : ViewEffect
    /** A toast. */
    data class Toast(val text: String) : ViewEffect
    /** A dialog. */
    data class Dialog(val params: DialogParams) : ViewEffect
}
