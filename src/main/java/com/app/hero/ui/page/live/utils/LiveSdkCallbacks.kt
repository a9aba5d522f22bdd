package com.app.hero.ui.page.live.utils

import com.app.hero.model.ChatMessage
import android.content.Context
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface LiveSdkCallbacks : LiveListener {

    fun onUserJoined(uid: Long)
    fun onUserKicked(uid: Long)
    fun onHeadsetChanged(inserted: Boolean)
    fun onMessageReceived(message: ChatMessage)
    fun onInputText(text: String)
    fun onBytesReceived(bytes: ByteArray)

    /**
     * The caller passes a buffer to fill and a wait limit in milliseconds. The Int result goes
     * back to the caller.
     */
    fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int
    fun onExternalSourceOpen(sampleRate: Int, channelCount: Int)

    /**
     * Frees what the manager holds. Do not use the instance after calling it.
     */
    fun release()

    companion object Factory {
        // Builds the implementation on the main thread whatever dispatcher the caller is on.
        suspend fun createManager(
            context: Context,
            okeLive: LiveRoom,
            webRes: AIQAWebRes,
            repository: RoomUserRepository,
            liveUserManager: LiveUserCache
        ): LiveSdkCallbacks = withContext(Dispatchers.Main.immediate) {
            AIQAManagerImpl(context, okeLive, webRes, repository, liveUserManager)
        }

        /** What [load] builds managers with; the room session sets it when it starts ([bind]). */
        class Host(
            val context: Context,
            val room: LiveRoom,
            val repository: RoomUserRepository,
            val liveUserManager: LiveUserCache,
        )

        @Volatile
        private var host: Host? = null

        /** Called by the room session when it starts (and with null when it is released). */
        fun bind(host: Host?) {
            this.host = host
        }

        /** The manager for [game] in the bound room (OkeLiveSdk.prepareRoomSong); throws if none is bound. */
        suspend fun load(game: AIQAWebRes): LiveSdkCallbacks {
            val h = host ?: throw IllegalStateException("no room bound for the game page")
            return createManager(h.context, h.room, game, h.repository, h.liveUserManager)
        }
    }
}
