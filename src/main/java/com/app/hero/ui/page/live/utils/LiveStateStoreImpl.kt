/*
 * Holds the nullable view state for a song countdown and turns LiveAction commands into LiveRoom
 * calls. startCountdown launches a loop on this scope that emits the remaining seconds about once
 * a second. When time runs out, the loop dispatches ExitAction, which exits the room and resets.
 * At most one countdown job runs, because starting, HD changes, reset and destroy each cancel the
 * previous job first.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.os.SystemClock
import com.app.hero.model.LiveSong
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import runtime.AppFlags
import runtime.Heartbeat

class LiveStateStoreImpl(
    context: CoroutineContext,
    private val appContext: Context,
    private val live: LiveRoom
) : LiveStateStore, CoroutineScope {

    /**
     * Adding SupervisorJob replaces any Job in the given context, so cancelling the caller's job
     * does not stop this scope; destroy does.
     */
    override val coroutineContext: CoroutineContext = context + kotlinx.coroutines.SupervisorJob()

    private val mutableState = MutableStateFlow<SpecifySingViewState?>(null)
    override val state: StateFlow<SpecifySingViewState?> = mutableState.asStateFlow()

    private var countdownJob: Job? = null
    private var startTimeMillis: Long = 0L

    override fun dispatch(action: LiveAction) {
        when (action) {
            LiveAction.ExitAction -> {
                live.exit()
                reset()
            }
            is LiveAction.HdChanged -> {
                live.setHdEnabled(action.hd)
                // An HD change stops the countdown without exiting; the state keeps its song with
                // remainTime 0, and a null state stays null.
                cancelCountdown()
                mutableState.update { it?.copy(remainTime = 0) }
            }
            LiveAction.ResetAction ->{
                reset()
            }
        }
    }

    fun prepare(){

    }

    fun destroy(){
        // Cancelling the scope also cancels the countdown child; reset then drops the job and
        // clears the state.
        cancel()
        reset()
    }


    // ========== Countdown timer methods ==========
    // Design:
    // - Owns the countdown coroutine
    // - Emits state updates via StateFlow
    // - Automatically dispatches ExitAction when countdown finishes

    fun showSongTips(song: LiveSong,tips: String) {
        // This does not stop a running countdown, and its next tick replaces this state and drops
        // the tips.
        mutableState.value = SpecifySingViewState(
            liveSong = song,
            errorTips = tips,
        )
    }

    fun startCountdown(song: LiveSong) {
        cancelCountdown()
        startTimeMillis = SystemClock.uptimeMillis()

        val initialState = SpecifySingViewState(
            liveSong = song,
        )

        // With a 15.5 s total, the loop emits 15, 14 and so on down to 1. At 15000 ms the reading
        // is 0, so the loop breaks without emitting 0. Heartbeat ticks fire on 15, 10 and 5.
        countdownJob = launch {
            // The heartbeat only exists when AppFlags.mode() is MODE_LIVE. Otherwise no ticks are sent.
            val heartbeat: Heartbeat? = if (AppFlags.mode() == AppFlags.MODE_LIVE) {
                Heartbeat(4)
            } else null
            try {
                while (true) {
                    val remainSec = computeRemainingSeconds()
                    mutableState.emit(
                        initialState.copy(
                            remainTime = remainSec
                        )
                    )

                    // Heartbeat every 5 seconds during countdown
                    if (heartbeat != null && remainSec > 0 && remainSec % 5 == 0) {
                        heartbeat.tick()
                    }

                    delay(1000)

                    val remainSecAfter = computeRemainingSeconds()
                    if (remainSecAfter <= 0 || !isActive) break
                }

                // Countdown finished → dispatch ExitAction
                if (mutableState.value != null) {
                    dispatch(LiveAction.ExitAction)
                }
            } finally {
                // Stop heartbeat
                heartbeat?.stop()
            }
        }
    }

    private fun cancelCountdown() {
        countdownJob?.cancel()
        countdownJob = null
    }

    fun reset() {
        cancelCountdown()
        mutableState.value = null
    }

    /**
     * Example: 3200 ms elapsed leaves 12300 ms, truncated to 12 s. Once past the total the value
     * turns negative and is clamped to 0.
     */
    private fun computeRemainingSeconds(): Int {
        val elapsed = SystemClock.uptimeMillis() - startTimeMillis
        val remainMs = TOTAL_DURATION_MS - elapsed
        val totalSec = TimeUnit.MILLISECONDS.toSeconds(remainMs).toInt()
        return kotlin.math.max(totalSec, 0)
    }

    companion object {
        private const val TOTAL_DURATION_MS = 15500L
    }
}
