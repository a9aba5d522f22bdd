/*
 * Turns the live player's state flow and the page event flow into dialogs on the given activity,
 * running both collectors as children of the caller's coroutine scope. The first collector holds
 * at most one dialog at a time: an error dialog when the state carries error tips, otherwise a
 * SetupDialog that is built once and then only fed the remaining time. A null state dismisses that
 * dialog. The second collector runs only inside LiveActivity and swaps in a reconnect or
 * kicked-out dialog for each event. Each collector dismisses its own dialog in a finally block
 * when it ends or is cancelled.
 */
package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import com.app.hero.model.SongInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import dialog.DialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 直播配置协程
 *
 * 设计意图：负责监听播放状态并管理对话框显示。
 */
class LiveSetupCoroutine(private val activity: ComponentActivity) {

    /**
     * coroutineScope suspends until both launched collectors finish, so run returns only when the
     * flows complete or the caller is cancelled.
     */
    suspend fun run() = coroutineScope { invoke(this) }

    suspend operator fun invoke(scope: CoroutineScope) {
        // 1. 监听播放状态变化并处理 SetupDialog
        scope.launch {
            // Null means no dialog is shown, and only then can a new state open one.
            var dialog: DialogInterface? = null
            try {
                // 监听播放器状态
                LiveManagerMediator.sdk?.player?.state?.collectLatest { state ->
                    when {
                        state == null -> {
                            dialog?.dismiss()
                            dialog = null
                        }

                        state.errorTips != null -> {
                            // While any dialog is open, including a SetupDialog, further error
                            // states are ignored, and only a null state clears it.
                            if (dialog == null) {
                                dialog = DialogBuilder.showDialog(
                                    activity = activity,
                                    message = state.errorTips,
                                    okId = R.string.dia_ok_str,
                                    cancelable = false,
                                    onNo = {
                                        LiveManagerMediator.sdk?.player?.dispatch(LiveAction.ResetAction)
                                    }
                                )
                            }
                        }
                        else -> {
                            // If an error dialog is open instead, the as? cast in the else branch
                            // yields null and the remaining-time update is skipped.
                            if (dialog == null) {
                                // Reads a one-time snapshot of the current info, so a missing sdk
                                // or info leaves follow false and roomDetail null.
                                val info = LiveManagerMediator.sdk?.observeInfo()?.value
                                var follow = info?.isFollowed() ?: false
                                var roomDetail = info?.roomDetail()

                                // AI 问答歌曲：不使用关注状态和房间详情
                                val aiQaText = if (state.liveSong.info == SongInfo.AIQA) {
                                    follow = false
                                    roomDetail = null
                                    state.liveSong.aiQaText()
                                } else {
                                    null
                                }

                                // The dialog's callbacks dispatch HdChanged or ExitAction back to
                                // the player rather than acting on the page directly.
                                dialog = SetupDialog(
                                    detail = roomDetail,
                                    follow = follow,
                                    activity = activity,
                                    leftResidenceTime = state.remainTime,
                                    onChangeQuality = { isHd ->
                                        LiveManagerMediator.sdk?.player?.dispatch(LiveAction.HdChanged(isHd))
                                    },
                                    onCloseUrl = {
                                        LiveManagerMediator.sdk?.player?.dispatch(LiveAction.ExitAction)
                                    },
                                    aiQaText = aiQaText
                                ).also { it.show() }
                            } else {
                                (dialog as? SetupDialog)?.updateRemainTime(state.remainTime)
                            }
                        }
                    }
                }
            } finally {
                // Runs on cancellation too, so cancelling the scope does not leave the dialog on
                // screen.
                dialog?.dismiss()
            }
        }

        // 2. 仅在 LiveActivity 中处理重连和踢出相关的对话框
        if (activity is LiveActivity) {
            // Events are collected in a separate child so that dialogs for events and for player
            // state never replace each other.
            scope.launch {
                var dialog: Dialog? = null
                try {
                    LiveManagerMediator.sdk?.observeEvents()?.collectLatest { event ->
                        when (event) {
                            PageEvent.RetryEvent -> {
                                // Dismissing first keeps a single event dialog, so a repeated
                                // RetryEvent replaces the dialog instead of stacking a new one.
                                dialog?.dismiss()
                                dialog = DialogBuilder.showDialog(
                                    activity = activity,
                                    messageId = R.string.live_disconnect,
                                    okId = R.string.again_connect,
                                    noId = R.string.leave_room,
                                    onOk = ReconnectLambda(activity),
                                    onNo = {
                                        LiveManagerMediator.sdk?.refresh()
                                    }
                                )
                            }

                            PageEvent.ExitEvent -> {
                                // Replaces any reconnect dialog still showing with the kicked-out
                                // prompt.
                                dialog?.dismiss()
                                dialog = DialogBuilder.showDialog(
                                    activity = activity,
                                    titleId = R.string.dia_prompt_str,
                                    messageId = R.string.be_kick,
                                    okId = R.string.dia_ok_str,
                                    onNo = KickedExitLambda(activity)
                                )
                            }

                            else -> {
                                // Any other event only closes the current dialog, and the
                                // reference stays until the next event or the finally block.
                                dialog?.dismiss()
                            }
                        }
                    }
                } finally {
                    dialog?.dismiss()
                }
            }
        }
    }

    // 内部使用的 Lambda，用于处理重连逻辑
    private class ReconnectLambda(val activity: ComponentActivity) : (ComponentActivity?) -> Unit {
        /**
         * The parameter is only checked for null, and the recreate acts on the activity captured
         * at construction, skipped if that one is destroyed.
         */
        override fun invoke(actvity: ComponentActivity?) {
            if (actvity == null) return
            if (!activity.isDestroyed) {
                activity.recreate()
            }
        }
    }

    // 被踢出房间后关闭页面
    private class KickedExitLambda(val activity: ComponentActivity) : () -> Unit {
        override fun invoke() {
            // Wired as onNo of the kicked-out dialog, and it closes the captured activity.
            activity.finish()
        }
    }
}
