package listener

import com.app.hero.model.ChatMessage

/** Hears what the live session does: messages stored, errors, and the end of the session. */
interface LiveEventListener {
    fun onMessageSaved(message: ChatMessage) {}
    fun onError(error: Throwable) {}
    fun onReleased() {}
}
