package gift

import base.BaseRepository
import com.app.hero.model.GsonProvider
import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.utils.LiveMessage
import com.google.gson.annotations.SerializedName
import decoration.GiftRepository
import giftpanel.PanelGift
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The live room's gift calls: posting a gift message to the room (`gift/message`) and loading the
 * room's gift panel with every gift's files cached (`gift/panel`).
 */
class LiveGiftRepository(
    private val gifts: GiftRepository = GiftRepository(),
) : BaseRepository() {

    private class PostAnswer : LiveRoomInfo() {
        @SerializedName("id")
        val id: Long? = null
    }

    /** Posts the gift message [message] to the room; true when the server took it. */
    suspend fun sendLiveGift(message: LiveMessage): Boolean = withContext(Dispatchers.IO) {
        try {
            val json = GsonProvider.GSON.toJson(message)
            val body = remote.apiService().post(MESSAGE, json.toRequestBody(RemoteRepository.JSON))
            handleResponse(remote.convert(body, PostAnswer::class.java)).isSuccess
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.d(e, "sendLiveGift")
            false
        }
    }

    /** The gift panel of room [roomId], each gift's picture, animation file and sound cached. */
    suspend fun panel(roomId: Int): List<PanelGift> {
        val panel = gifts.getGiftPanel(roomId).first()
        panel.gifts.forEach { gifts.cacheFiles(it) }
        return panel.gifts
    }

    companion object {
        const val MESSAGE = "gift/message"
    }
}
