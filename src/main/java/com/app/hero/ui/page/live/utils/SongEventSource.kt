/*
 * Declares a source that registers listeners and passes each one events of three kinds: a
 * LiveSong, a LiveMessage or a raw Gson JsonElement.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.google.gson.JsonElement

interface SongEventSource {

    fun registerListener(listener: Listener)
    fun unregisterListener(listener: Listener)


    interface Listener {
        suspend fun dispatch(event: Event): Boolean
    }

    /**
     * Because Event is sealed, a when over its three classes is exhaustive without an else branch.
     */
    sealed interface Event {
        class SongEvent(val liveSong: LiveSong) : Event

        class MessageEvent(val message: LiveMessage) : Event

        class JsonEvent(val jsonElement: JsonElement) : Event
    }
}
