package coroutine

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger

object CoroutineUtils {
    /** Launches [block] in [scope]; a failure is logged instead of reaching the scope's handler. */
    @JvmStatic
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.error(e, "CoroutineUtils.launch")
            }
        }

    /** The deferred's value, or null (logged with [message]) when it was cancelled or failed. */
    suspend fun <T> awaitOrLog(deferred: Deferred<T>, message: () -> String): T? =
        try {
            deferred.await()
        } catch (e: CancellationException) {
            Logger.d(message())
            null
        } catch (e: Exception) {
            Logger.error(e, message())
            null
        }
}
