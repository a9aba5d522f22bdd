package com.app.hero.ui.page.live.utils

import android.view.View
import kotlinx.coroutines.flow.SharedFlow

/**
 * Intents go in through dispatchIntent and events come out on a SharedFlow. It is also a
 * PlayerSurface.
 */
interface LiveSongPageView : PlayerSurface  {
    // Root view of the page (a function: a View subclass already has getRootView())
    fun asView(): View

    // Intents sent to the page (e.g. play song)
    sealed interface LiveIntent {
        /**
         * A plain class, not a data class, so two intents are equal only if they are the same
         * instance.
         */
        class PlaySongIntent(
            val songId: String,
            val songType: Int,
            val message: String,
        ) : LiveIntent
    }

    // UI render state
    data class State(
        private val loading: Boolean = false
    )

    // events emitted by the page
    sealed interface LiveEvent {
        class OpenSongEvent(val id: String) : LiveEvent

        class ToastEvent(val text: String) : LiveEvent

        class AlertEvent(val alert: Boolean) : LiveEvent

        class AnimateEvent(private val animation: Boolean) : LiveEvent

        /**
         * A single shared instance, so every CloseEvent is the same object.
         */
        object CloseEvent : LiveEvent

        class TrackEvent(val event: String, val open: Int) : LiveEvent
    }

    // SharedFlow of events for the page
    val events: SharedFlow<LiveEvent>

    // Passes an Intent to the page
    fun dispatchIntent(intent: LiveIntent)
}
