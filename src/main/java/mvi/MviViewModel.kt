package mvi

import account.ServerClock
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base.AppSession
import dialog.DialogConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.Logger
import kotlin.coroutines.CoroutineContext

/**
 * Base of the MVI view models: the page state [S] in [pages] (written through [mutableState]),
 * intents [I] taken by [submitIntent], one-off effects [E] in [effects]; plus the [dialogs] and
 * [toasts] the screen shows, and the coroutine and request helpers the view models use.
 */
abstract class MviViewModel<S, I, E> : ViewModel() {

    /** The page state. */
    abstract val pages: MutableStateFlow<S>

    /** The page state, for the view model to update (the same flow as [pages]). */
    protected val mutableState: MutableStateFlow<S> get() = pages

    /** Takes one intent of the screen. */
    abstract fun submitIntent(intent: I)

    private val effectChannel = Channel<E>(Channel.BUFFERED)

    /** One-off effects, each delivered to one collector once. */
    val effects: Flow<E> = effectChannel.receiveAsFlow()

    private val dialogFlow = MutableSharedFlow<DialogConfig>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Dialogs the screen shows. */
    val dialogs: SharedFlow<DialogConfig> = dialogFlow.asSharedFlow()

    private val toastChannel = Channel<String>(16, BufferOverflow.DROP_OLDEST)

    /** Short texts (mostly errors) the screen toasts, kept until the screen collects them. */
    val toasts: Flow<String> = toastChannel.receiveAsFlow()

    /** The logged-in user's id. */
    val userId: Long get() = ServerClock.uid

    private val errorHandler = CoroutineExceptionHandler { _, e -> handleError(e, false) }

    /** Launches [block] in the view model's scope; an error is logged, never thrown. */
    fun safeLaunch(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(errorHandler, block = block)

    /** Launches [block] on [context] (I/O by default); an error is logged, never thrown. */
    fun backgroundLaunch(context: CoroutineContext = Dispatchers.IO, block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(context + errorHandler, block = block)

    /** This flow as a StateFlow living as long as the view model. */
    fun <T> Flow<T>.stateInViewModel(initialValue: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.Eagerly, initialValue)

    /**
     * Collects request results: each success goes to [onSuccess]; a failure goes to [onError]
     * when given, else to [handleError], toasted unless [errorMessage] is null.
     */
    suspend fun <T> Flow<Result<T>>.collectResult(
        errorMessage: String? = "",
        onError: ((Throwable) -> Unit)? = null,
        onSuccess: suspend (T) -> Unit,
    ) {
        collect { result ->
            result.fold(
                onSuccess = { onSuccess(it) },
                onFailure = { e ->
                    if (e is CancellationException) throw e
                    if (onError != null) onError(e)
                    else handleError(e, errorMessage != null)
                },
            )
        }
    }

    /** Runs the requests of this flow for their effect; failures are logged only. */
    suspend fun <T> Flow<Result<T>>.collectRequest() {
        collectResult(errorMessage = null) { }
    }

    /** Runs [block]; a failure is handled by [handleError] (toasted) and gives null. */
    suspend fun <T> runRequest(block: suspend () -> T): T? =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            handleError(e, true)
            null
        }

    /** Logs [e]; with [show], toasts the error's text. */
    fun handleError(e: Throwable, show: Boolean) {
        Logger.error(e, "${javaClass.simpleName}: ${e.message}")
        if (show) {
            val text = e.message ?: return
            toastChannel.trySend(text)
        }
    }

    /** Asks the screen to show [config]. */
    fun showDialog(config: DialogConfig) {
        dialogFlow.tryEmit(config)
    }

    /** Sends a one-off effect to the screen. */
    suspend fun sendEffect(effect: E) {
        effectChannel.send(effect)
    }

    fun getString(@StringRes id: Int, vararg args: Any?): String =
        if (args.isEmpty()) AppSession.context.getString(id) else AppSession.context.getString(id, *args)
}
