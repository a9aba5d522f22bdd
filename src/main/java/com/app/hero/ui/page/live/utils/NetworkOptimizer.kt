/*
 * Runs a network acceleration on demand and then reloads the live room's info. On creation it
 * collects the room's event stream through FilteredFlow, so each refresh event calls optimize
 * through RefreshCollector. optimize reports a still-valid earlier acceleration, refuses a second
 * concurrent run, or starts a new AccelSession. In that last case it suspends in awaitUrl until
 * the session reports a URL, an error or a cancel, then pushes Loading, Empty, ErrorState or
 * ContentState into the room. Each of the three outcomes after awaitUrl clears the shared
 * isOptimizing flag.
 */
package com.app.hero.ui.page.live.utils

import accel.AccelSession
import accel.UrlListener
import base.BaseViewModel
import base.launchInScope
import base.launchTask
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveRepository
import dialog.DialogParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 网络优化器
 */
class NetworkOptimizer(
    private val okeLive: LiveRoom,
    private val repository: LiveRepository // 需要repository来获取房间信息
) : BaseViewModel<Any, Any>() {

    /**
     * uiState is a fixed Unit placeholder; results reach the screen through okeLive.applyResult
     * instead.
     */
    override val uiState = MutableStateFlow<Any>(Unit)

    private var accelSession: AccelSession? = null
    private var isOptimizing = false

    init {
        launchInScope {
            FilteredFlow(okeLive.observeEvents())
                .collect(RefreshCollector(this@NetworkOptimizer))
        }
    }

    /**
     * Turns the listener callbacks into one suspending result: the flag is false only on cancel,
     * and the string is non-null only when a URL arrived.
     */
    private suspend fun awaitUrl(session: AccelSession) =
        suspendCancellableCoroutine<Pair<Boolean, String?>> { cont ->
            cont.invokeOnCancellation { session.cancel() }
            session.start(object : UrlListener {
                override fun onUrl(url: String) {
                    session.stop()
                    if (cont.isActive) cont.resume(true to url)
                }

                // An error ends the session without a URL (the error dialog); a cancel ends it
                // quietly. Either way the coroutine resumes, so isOptimizing is cleared.
                override fun onError(errInfo: String) {
                    session.stop()
                    if (cont.isActive) cont.resume(true to null)
                }
                override fun onCancel() {
                    if (cont.isActive) cont.resume(false to null)
                }
            })
        }

    override fun onCleared() {
        accelSession?.cancel();
        okeLive.release()
        super.onCleared()
    }

    /**
     * 执行网络优化
     */
    internal fun optimize() {
        launchTask {

            // 上次加速仍在有效期内
            if (okeLive.isActive() && 0L < AccelSession.lastAccelTime &&
                System.currentTimeMillis() - AccelSession.lastAccelTime <= AccelSession.accelValidDuration
            ) {
                showMessage(getString(R.string.optimized))
                return@launchTask
            }
            // 防重入
            if (isOptimizing) {
                showMessage(getString(R.string.optimizing))
                return@launchTask
            }

            // Set before any suspension, so a second optimize call arriving while awaitUrl waits
            // hits the guard above.
            isOptimizing = true

            okeLive.applyResult(UiState.Loading)

            // 释放旧会话
            accelSession?.cancel()
            accelSession = AccelSession()

            val session = accelSession!!

            val (accelResult, url) = awaitUrl(session)

            if (!accelResult) {
                okeLive.applyResult(UiState.Empty)
                isOptimizing = false
                return@launchTask
            }

            if (url.isNullOrEmpty()) {
                if ( okeLive.isActive()){
                    showDialog(
                        DialogParams(
                            title = R.string.dia_prompt_str,
                            message = R.string.optimize_error,
                            confirmText = R.string.dia_ok_str,
                        )
                    )
                }
                okeLive.applyResult(UiState.Empty)
                isOptimizing = false
                return@launchTask
            }

                val result = repository.fetchRoomInfo(okeLive.roomId, currentToken())

                // Failure and success are handled separately; only one of the two branches runs
                // for a given result.
                result.exceptionOrNull()?.let {
                    okeLive.applyResult(UiState.ErrorState(it))
                }
                result.onSuccess {
                    okeLive.applyResult(UiState.ContentState(it))
                }
                isOptimizing = false
        }
    }

}
