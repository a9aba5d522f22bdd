package common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [block] on [dispatcher] each time the lifecycle reaches [state], and cancels it when the
 * lifecycle falls below [state]. The block's receiver is the scope of that one run.
 */
fun LifecycleOwner.launchWithLifecycle(
    state: Lifecycle.State,
    dispatcher: CoroutineDispatcher,
    block: suspend CoroutineScope.() -> Unit,
): Job = lifecycleScope.launch {
    repeatOnLifecycle(state) {
        withContext(dispatcher) { block() }
    }
}
