package decoration

import base.AppSession
import base.BaseRepository
import com.app.hero.model.LiveRoomInfo
import com.app.hero.model.RemoteResource
import com.app.hero.model.ResourceType
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import giftpanel.GiftPanel
import giftpanel.PanelGift
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.RequestBody.Companion.toRequestBody
import com.app.hero.repository.RemoteRepository
import resource.ResourceLoader
import java.io.IOException

/**
 * The decorate page's gift calls (server routes `gift/panel`, `gift/info`, `gift/send`). A gift's
 * picture, animation file and sound are downloaded into the caches before the gift is handed out,
 * so the animation engine finds them.
 */
class GiftRepository(
    private val loader: ResourceLoader = ResourceLoader(),
) : BaseRepository() {

    /** Answer of `gift/send`. */
    class SendGiftAnswer : LiveRoomInfo() {
        @SerializedName("payload")
        private val sentPayload: ParsedPayload? = null

        @SerializedName("detail")
        private val sentGift: PanelGift? = null

        fun payload(): ParsedPayload? = sentPayload
        fun detail(): PanelGift? = sentGift
    }

    private class PanelAnswer : LiveRoomInfo() {
        @SerializedName("gifts")
        val gifts: List<PanelGift>? = null
    }

    private class InfoAnswer : LiveRoomInfo() {
        @SerializedName("gift")
        val gift: PanelGift? = null
    }

    /** Sends gift [giftId] in room [roomId] as the signed-in user; its files are cached first. */
    fun sendGift(roomId: Int, giftId: Int): Flow<SendGiftAnswer> = flow {
        val params = JsonObject().apply {
            addProperty("roomId", roomId)
            addProperty("giftId", giftId)
            addProperty("userId", AppSession.userId)
        }
        val body = remote.apiService().post(SEND, params.toString().toRequestBody(RemoteRepository.JSON))
        val answer = checked(remote.convert(body, SendGiftAnswer::class.java))
        answer.detail()?.let { cacheFiles(it) }
        emit(answer)
    }.flowOn(Dispatchers.IO)

    /** The gift panel of room [roomId]. */
    fun getGiftPanel(roomId: Int): Flow<GiftPanel> = flow {
        val body = remote.apiService().requestWithQuery(PANEL, mapOf("roomId" to roomId))
        val answer = checked(remote.convert(body, PanelAnswer::class.java))
        emit(GiftPanel(answer.gifts.orEmpty()))
    }.flowOn(Dispatchers.IO)

    /** Loads gift [giftId] (files cached) when called. */
    fun getGiftInfo(giftId: Int): suspend () -> PanelGift = {
        val body = remote.apiService().requestWithQuery(INFO, mapOf("giftId" to giftId))
        val gift = checked(remote.convert(body, InfoAnswer::class.java)).gift
            ?: throw IOException("no gift $giftId")
        cacheFiles(gift)
        gift
    }

    /** Downloads [gift]'s picture, animation file and sound into the caches. */
    suspend fun cacheFiles(gift: PanelGift) {
        gift.icon?.let { loader.downloadResource(FileResource(it), ResourceType.Image) }
        gift.effectUrl?.let { loader.downloadResource(FileResource(it), ResourceType.Video) }
        gift.soundUrl?.let { loader.downloadResource(FileResource(it, gift.soundVersion ?: 0), ResourceType.Audio) }
    }

    private fun <T> checked(answer: T): T = handleResponse(answer).getOrThrow()

    /** A gift file on the server. */
    internal data class FileResource(override val url: String, override val version: Int = 0) : RemoteResource {
        override val path: String? get() = null
        override val name: String? get() = null
        override val isLoop: Boolean get() = false
    }

    companion object {
        const val PANEL = "gift/panel"
        const val INFO = "gift/info"
        const val SEND = "gift/send"
    }
}
