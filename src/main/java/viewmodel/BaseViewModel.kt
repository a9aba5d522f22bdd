package viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Base of the MVI view models that keep one state [S] and take intents [I]. */
abstract class BaseViewModel<S, I> : ViewModel() {
    protected abstract val uiState: MutableStateFlow<S>

    /** The screen's state. */
    fun state(): StateFlow<S> = uiState.asStateFlow()
}
