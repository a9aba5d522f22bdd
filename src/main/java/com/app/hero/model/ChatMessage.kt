package com.app.hero.model

import account.ServerClock
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A chat or system message as the app sends and stores it.
 *
 * Outgoing: built by LiveRoomMessenger / ChallengeFailNotifier / ChatBroadcasterImpl and posted
 * through LiveSdkFacade.sendLiveMsg. Its JSON (GsonProvider.toJson(message)) uses the wire keys of
 * the room message protocol, the same keys LiveMessage is parsed from, so a sent message reads back
 * as a LiveMessage. Stored: OkeLiveSdk.saveMessage / chatMessages.
 *
 * [names], [colors] and [uids] are index-aligned: the highlighted names in [content], their colour
 * ("r|g|b" or a highlight key) and the user id each name links to.
 */
data class ChatMessage(
    @SerializedName("type") val type: MessageType = MessageType.TEXT,
    @SerializedName("appPlatform") val appPlatform: String? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("bizType") val bizType: String? = null,
    @SerializedName("msgId") val messageId: String? = null,
    @SerializedName("msgContent") val content: String? = null,
    @SerializedName("keyArrays") val names: List<String>? = null,
    @SerializedName("keyColorArrays") val colors: List<String>? = null,
    @SerializedName("linkKeyArrays") val uids: List<String>? = null,
    @SerializedName("userlvArrays") val levels: List<String>? = null,
    @SerializedName("seatArrays") val seats: List<String>? = null,
    // sender
    @SerializedName("sendUserId") val sendUserId: String? = null,
    @SerializedName("sendUserName") val sendUserName: String? = null,
    @SerializedName("sendUserHeadUrl") val avatar: String? = null,
    // receiver (private chat, gift target)
    @SerializedName("userId") val rcvUserId: String? = null,
    @SerializedName("revUserName") val rcvUserName: String? = null,
    /** True when [content] starts with the private-chat tip (live_room_private_chat_tip2). */
    @SerializedName("privateTip") val isPrivateTip: Boolean = false,
    // entrance car
    @SerializedName("currUserCarName") val carName: String? = null,
    @SerializedName("currUserCarId") val carId: String? = null,
    @SerializedName("currUserCarImgUrl") val carUrl: String? = null,
    @SerializedName("currUserDrivingCarId") val drivingCarId: String? = null,
    @SerializedName("currUserCarISSelf") val isSelfCar: String? = null,
    /** 0: play the entrance animation, -1: don't. */
    @SerializedName("msg_showValue") val priority: Int? = null,
    @SerializedName("newCarMsg") val msgVersion: Int? = null,
    // gift
    @SerializedName("giftId") val giftId: Int? = null,
    @SerializedName("giftName") val giftName: String? = null,
    @SerializedName("giftCount") val giftAmount: Int? = null,
    @SerializedName("giftPrice") val giftPrice: Int? = null,
    /** 1: paid in diamonds, 2: in another currency. */
    @SerializedName("giftCurrency") val giftCurrency: Int? = null,
    @SerializedName("giftUrl") val giftIcon: String? = null,
    @SerializedName("imageWidth") val giftWidth: Int? = null,
    @SerializedName("imageHeight") val giftHeight: Int? = null,
    @SerializedName("giftAnimVersion") val animVersion: Int? = null,
    @SerializedName("giftAnimDataUrl") val animUrl: String? = null,
    @SerializedName("soundVersion") val soundVersion: Int? = null,
    @SerializedName("soundUrl") val soundUrl: String? = null,
    @SerializedName("giftAnimType") val animType: Int? = null,
    @SerializedName("giftBuyType") val buyType: Int? = null,
    @SerializedName("giftAnimHaveLight") val lightType: Int? = null,
    @SerializedName("giftAnimId") val animId: Int? = null,
    /** Typed extra (gift payload, decorate background...), the wire's otherMsgContent. */
    @SerializedName("otherMsgContent") val extra: JsonElement? = null,
    @SerializedName("serverMsgType") val serverMsgType: ServerMsgType = ServerMsgType.None,
    @SerializedName("attachment") val attachment: String? = null,
    /** AI Q&A play position in milliseconds. */
    @SerializedName("kliveTime") val kliveTime: Long? = null,
) {
    /** The sender's display name. */
    val nickName: String?
        get() = sendUserName

    /** True when the current user sent it. */
    val isSelf: Boolean
        get() = ServerClock.isCurrentUser(sendUserId)

    /** The wire JSON. */
    fun toJson(): String = GsonProvider.toJson(this)
}
