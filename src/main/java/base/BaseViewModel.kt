package base

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import dialog.DialogParams
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Base of the MVI view models: a state [S] kept in [uiState], intents [I] handled by [handleIntent],
 * and one-off [effects] (messages, toasts, dialogs) the screen collects. Coroutines are started with
 * the helpers in BaseViewModelExt.kt (launchTask, launchInScope, launchScoped, collectRequest).
 */
abstract class BaseViewModel<S, I> : ViewModel() {

    abstract val uiState: MutableStateFlow<S>

    /** Read-only view of [uiState]. */
    val state: StateFlow<S> get() = uiState

    private val effectFlow = MutableSharedFlow<ViewEffect>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Messages, toasts and dialogs for the screen to show once each. */
    val effects: SharedFlow<ViewEffect> = effectFlow.asSharedFlow()

    open fun handleIntent(intent: I) {}

    fun showMessage(text: String) {
        effectFlow.tryEmit(ViewEffect.Message(text))
    }

    fun showToast(text: String) {
        effectFlow.tryEmit(ViewEffect.Toast(text))
    }

    fun showDialog(params: DialogParams) {
        effectFlow.tryEmit(ViewEffect.Dialog(params))
    }

    fun getString(@StringRes id: Int, vararg args: Any?): String =
        if (args.isEmpty()) AppSession.context.getString(id) else AppSession.context.getString(id, *args)

    /** The signed-in user's id. */
    fun userId(): String = AppSession.userId

    /** The room the user is in. */
    fun roomId(): Int = AppSession.roomId

    /** The signed-in user's session token. */
    fun currentToken(): String = AppSession.token
}
