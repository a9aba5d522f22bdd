package base

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

private fun BaseViewModel<*, *>.logHandler() = CoroutineExceptionHandler { _, e ->
    Timber.e(e, "%s: coroutine failed", this::class.java.simpleName)
}

/**
 * A one-shot task in the view model's scope. A failure (other than cancellation) is logged and shown
 * to the user as a message; it does not cancel the view model's other work.
 */
fun BaseViewModel<*, *>.launchTask(block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.launch(logHandler()) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "%s: task failed", this@launchTask::class.java.simpleName)
            e.message?.takeIf { it.isNotEmpty() }?.let { showMessage(it) }
        }
    }

/** Long-running work (e.g. collecting a flow) for the view model's lifetime; failures are logged. */
fun BaseViewModel<*, *>.launchInScope(block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.launch(logHandler(), block = block)

/** Same as [launchInScope]. */
fun BaseViewModel<*, *>.launchScoped(block: suspend CoroutineScope.() -> Unit): Job = launchInScope(block)

/**
 * Collects a request: the state becomes [onLoading] of the current state first, then every value is
 * handed to [onSuccess]. A failure goes to [onError] (by default shown as a toast).
 */
suspend fun <S, I, T> BaseViewModel<S, I>.collectRequest(
    request: Flow<T>,
    onLoading: (S) -> S = { it },
    onError: (Throwable) -> Unit = { e -> showToast(e.message ?: e.toString()) },
    onSuccess: suspend (T) -> Unit,
) {
    uiState.update(onLoading)
    try {
        request.collect { onSuccess(it) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.e(e, "collectRequest")
        onError(e)
    }
}
