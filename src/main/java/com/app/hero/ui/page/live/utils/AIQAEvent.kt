package com.app.hero.ui.page.live.utils

/** What the game page asks of the room screen (AIQAManagerImpl.events). */
sealed interface AIQAEvent {
    sealed interface FromWeb : AIQAEvent {
        /** The page finished loading; [flag] as the page sent it. */
        data class LoadFinish(val flag: Boolean) : FromWeb

        /** Show the text input with [hint]. */
        data class InputText(val hint: String) : FromWeb

        object CancelInputText : FromWeb

        /** Leave the mic; [param] as the page sent it. */
        data class DownMic(val param: String?) : FromWeb

        /** Leave the mic because the answer time ran out. */
        object TimeoutMicDown : FromWeb

        data class ShowUserPanel(val userId: String) : FromWeb

        data class GoBack(val data: String?) : FromWeb

        data class AddSong(val songId: String, val songInfo: String?) : FromWeb

        data class Gesture(val name: String, val code: Int) : FromWeb
    }
}
