package viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as coroutineLaunch

/** Runs [block] in the view model's scope; a failure is logged instead of crashing the screen. */
fun BaseViewModel<*, *>.launch(block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.coroutineLaunch(
        CoroutineExceptionHandler { _, e -> Log.w(this::class.java.simpleName, "task failed", e) },
        block = block,
    )
