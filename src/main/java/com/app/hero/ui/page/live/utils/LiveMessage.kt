/*
 * Models one live-room message that Gson fills from JSON through the SerializedName keys, and
 * exposes its fields through plain getters and through the SongInfoSource and LiveMessageInfo
 * members. The nested payload in otherMsgElement is parsed only when first asked for, into a
 * MessageContent subtype, and the result is kept in otherMsgContent so later calls reuse it.
 * isVisibleTo decides whether a viewer sees the message: for gifts it reads that parsed payload,
 * and for private chat it asks ServerClock.isCurrentUser. getTargetUserId uses the same
 * ServerClock check to pick the other party of a conversation.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.GsonProvider
import com.app.hero.model.LiveMessageInfo
import com.app.hero.model.MessageType
import com.app.hero.model.ServerMsgType
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import logging.Logger
import com.google.gson.annotations.Expose

/**
 * Only constructor properties take part in the generated equals, hashCode, toString and copy. The
 * cached otherMsgContent is left out of all of them, and a copy starts with an empty cache.
 * sendUserIcon is the one mutable constructor property, so changing it changes equality and hash.
 */
data class LiveMessage(
    // 消息类型
    @SerializedName("type")
    private val type: MessageType = MessageType.UNKNOWN,
    // 平台号
    @SerializedName("appPlatform")
    private val appPlatform: String? = null,
    // 版本号
    @SerializedName("appVersion")
    private val appVersion: String? = null,
    // 消息ID
    @SerializedName("msgId")
    private val msgId: String? = null,
    // 消息内容
    @SerializedName("msgContent")
    private val content: String? = null,
    // 消息扩展类型
    private val serverMsgType: ServerMsgType = ServerMsgType.None,
    @SerializedName("keyArrays")
    private val keyArrays: List<String>? = null,
    @SerializedName("keyColorArrays")
    private val keyColorArrays: List<String>? = null,
    @SerializedName("linkKeyArrays")
    private val keyLinkArrays: List<String>? = null,
    @SerializedName("userlvArrays")
    private val levelArrays: List<String>? = null,
    // 发送人ID
    @SerializedName("sendUserId")
    private val sendUserId: String? = null,
    // 发送人用户名
    @SerializedName("sendUserName")
    private val sendUserName: String? = null,
    // 发送人用户图像
    @SerializedName("sendUserHeadUrl")
    private var sendUserIcon: String? = null,
    // 接收人ID
    @SerializedName("userId")
    private val rcvUserId: String? = null,
    // 接收人用户名
    @SerializedName("revUserName")
    private val rcvUserName: String? = null,
    // The content starts with the private-chat tip.
    @SerializedName("privateTip")
    private val privateTip: Boolean = false,
    @SerializedName("songId")
    private val msgSongId: String? = "-1",
    // 礼物部分
    private val giftId: Int? = null,
    private val giftName: String? = null,
    private val giftCount: Int? = null,
    private val giftTime: Int? = null,
    private val giftBuyType: Int? = null,
    private val giftUrl: String? = null,
    private val giftAnimId: Int? = null,
    private val giftAnimType: Int? = null,
    private val giftAnimVersion: Int? = null,
    private val giftAnimDataUrl: String? = null,
    private val giftAnimHaveLight: Int? = null,
    @SerializedName("soundUrl")
    private val giftSoundUrl: String? = null,
    @SerializedName("soundVersion")
    private val giftSoundVersion: Int? = null,
    @SerializedName("imageWidth")
    private val giftWidth: Int? = null,
    @SerializedName("imageHeight")
    private val giftHeight: Int? = null,
    private val giftFrame: String? = null,
    @SerializedName("otherMsgContent")
    private val otherMsgElement: JsonElement? = null,
    @SerializedName("currUserCarImgUrl")
    private val carUrl: String? = null,
    @SerializedName("currUserCarName")
    private val carName: String? = null,
    @SerializedName("currUserCarId")
    private val carId: String? = null,
    @SerializedName("currUserDrivingCarId")
    private val drivingCarId: String? = null,
    @SerializedName("currUserCarISSelf")
    private val isSelfCar: String? = null,
    private val singTime: Float? = null,
    private val pStatus: Int? = null,
    private val msgKey: String? = null,
    @SerializedName("msg_showValue")
    private val showMsg: Int? = null,
    private val newCarMsg: Int? = null,
    private val kliveTime: Long? = 0L,
) : SongInfoSource, LiveMessageInfo {

    // Holds the result of getOtherMsgContent. It stays null until a parse succeeds, so an
    // unmatched or failed parse is attempted again on every call.
    @Expose(deserialize = false, serialize = false)
    private var otherMsgContent: MessageContent? = null

    // Returns true at once for Burst messages, whatever their type. Otherwise text, priority,
    // system and car types are always shown, gifts and private chat are checked, and any other
    // type returns false.
    fun isVisibleTo(loginId: String): Boolean {
        if (serverMsgType == ServerMsgType.Burst) return true
        return when (type) {
            MessageType.TEXT,
            MessageType.PRIORITY,
            MessageType.SYSTEM,
            MessageType.CAR -> true
            MessageType.GIFT -> {
                // The chain yields null when there is no parsed payload or no visibleIds, and then
                // the gift is shown. Example: visibleIds "12|34" with loginId "34" gives true,
                // with "3" gives false because the match is on whole ids, and "0" gives false for
                // every loginId.
                val visibleIds = getOtherMsgContent().asSafe<LiveSongSource>()?.giftExtra?.visibleIds
                // "0" hides the gift from everyone; otherwise only the listed ids see it
                visibleIds.isNullOrEmpty() || (visibleIds != "0" && loginId in visibleIds.split("|"))
            }
            // Private chat is shown only when a sender or receiver id passes ServerClock.isCurrentUser.
            MessageType.PRIVATE_CHAT -> isSelfInvolved()
            else -> false
        }
    }

    // Parses otherMsgElement lazily into the MessageContent subtype chosen first by serverMsgType, then
    // by type. A parse error is logged and yields null rather than throwing.
    fun getOtherMsgContent(): MessageContent? = otherMsgContent ?: otherMsgElement
        ?.let {
            // Example: a TEXT message with serverMsgType None parses as LiveRoomLevelUp. The same
            // JSON with serverMsgType LuckBubble parses as LuckyBubble, whatever the type is.
            val extra: MessageContent? = when (serverMsgType) {
                ServerMsgType.None -> when (type) {
                    MessageType.ROOM_DECORATE_BG -> runCatching<MessageContent.RoomDecorateBg> {
                        GsonProvider.GSON.fromJson(it, MessageContent.RoomDecorateBg::class.java)
                    }.onFailure {
                        // Every branch logs under the same tag, so the log line does not say which
                        // subtype failed to parse.
                        Logger.debug(it, "fromJsonTSafely")
                    }.getOrNull()
                    MessageType.TEXT -> runCatching<MessageContent.LiveRoomLevelUp> {
                        GsonProvider.GSON.fromJson(it, MessageContent.LiveRoomLevelUp::class.java)
                    }.onFailure {
                        Logger.debug(it, "fromJsonTSafely")
                    }.getOrNull()
                    MessageType.GIFT -> runCatching<MessageContent.Gift> {
                        GsonProvider.GSON.fromJson(it, MessageContent.Gift::class.java)
                    }.onFailure {
                        Logger.debug(it, "fromJsonTSafely")
                    }.getOrNull()
                    else -> null
                }
                ServerMsgType.LuckBubble -> {
                    runCatching<MessageContent.LuckyBubble> {
                        GsonProvider.GSON.fromJson(it, MessageContent.LuckyBubble::class.java)
                    }.onFailure {
                        Logger.debug(it, "fromJsonTSafely")
                    }.getOrNull()
                }
                ServerMsgType.Burst -> {
                    runCatching<MessageContent.Burst> {
                        GsonProvider.GSON.fromJson(it, MessageContent.Burst::class.java)
                    }.onFailure {
                        Logger.debug(it, "fromJsonTSafely")
                    }.getOrNull()
                }
                else -> null
            }
            // A null result is returned but not cached. A non-null result is stored, so later
            // calls skip parsing even though otherMsgElement is still present.
            if (extra != null) otherMsgContent = extra
            extra
        }

    override fun getDrivingCarId(): String? {
        return drivingCarId
    }

    // The default is 0L, but the type is nullable, so callers must still handle null.
    fun getKliveTime(): Long? {
        return kliveTime
    }

    fun getNewCarMsg(): Int? {
        return newCarMsg
    }

    fun getOtherMsgElement(): JsonElement? {
        return otherMsgElement
    }

    fun getRcvUserId(): String? {
        return rcvUserId
    }

    fun getRcvUserName(): String? {
        return rcvUserName
    }

    fun getSendUserIcon(): String? {
        return sendUserIcon
    }

    fun getSendUserId(): String? {
        return sendUserId
    }

    fun getSendUserName(): String? {
        return sendUserName
    }

    fun getServerMsgType(): ServerMsgType {
        return serverMsgType
    }

    fun getShowMsg(): Int? {
        return showMsg
    }

    override fun getCarUrl(): String? {
        return carUrl
    }

    override fun getType(): MessageType {
        return type
    }

    override fun getCarName(): String? {
        return carName
    }

    // True when either the sender or the receiver id passes ServerClock.isCurrentUser.
    fun isSelfInvolved(): Boolean {
        return isSentBySelf() || isSentToSelf()
    }

    // The nullable id goes straight to ServerClock.isCurrentUser, so a missing receiver is judged
    // by that method.
    fun isSentToSelf() = ServerClock.isCurrentUser(rcvUserId)

    fun isSentBySelf() = ServerClock.isCurrentUser(sendUserId)

    // Changes the instance in place instead of going through copy. Since the field is a
    // constructor property, this also changes equals and hashCode, which matters if the message
    // sits in a hashed collection.
    fun setSendUserIcon(sendUserIcon: String?) {
        this.sendUserIcon = sendUserIcon
    }

    // SongInfoSource members are served from gift fields (see SongInfoSource for the meaning of
    // each): frame from giftFrame, pictureUrl from giftUrl, name from giftName, animationUrl from
    // giftAnimDataUrl, soundUrl from giftSoundUrl; the message's own songId is msgSongId.
    override val frame: String?
        get() = giftFrame

    override val pictureUrl: String?
        get() = giftUrl

    override val name: String?
        get() = giftName

    override val animationUrl: String?
        get() = giftAnimDataUrl

    override val soundUrl: String?
        get() = giftSoundUrl

    // The remaining members map one to one onto gift fields: count to giftCount, showType to
    // giftBuyType, repeat to giftAnimHaveLight, giftIndex to giftId, and animType, soundVersion,
    // width and height to the gift fields of the same meaning.
    override val count: Int?
        get() = giftCount

    override val showType: Int?
        get() = giftBuyType

    override val repeat: Int?
        get() = giftAnimHaveLight

    override val giftIndex: Int?
        get() = giftId

    override val animType: Int?
        get() = giftAnimType

    override val soundVersion: Int?
        get() = giftSoundVersion

    override val width: Int?
        get() = giftWidth

    override val height: Int?
        get() = giftHeight

    // Goes through getOtherMsgContent, so calling body can trigger the lazy parse and fill the
    // cache.
    override fun body(): MessageContent? = getOtherMsgContent()

    fun getGiftAnimType(): Int? {
        return giftAnimType
    }

    fun getGiftWidth(): Int? {
        return giftWidth
    }

    fun getGiftBuyType(): Int? {
        return giftBuyType
    }

    fun getGiftCount(): Int? {
        return giftCount
    }

    fun getGiftId(): Int? {
        return giftId
    }

    fun getGiftTime(): Int? {
        return giftTime
    }

    fun getGiftAnimId(): Int? {
        return giftAnimId
    }

    fun getGiftHeight(): Int? {
        return giftHeight
    }

    fun getGiftAnimVersion(): Int? {
        return giftAnimVersion
    }

    fun getGiftSoundVersion(): Int? {
        return giftSoundVersion
    }

    fun getAppPlatform(): String? {
        return appPlatform
    }

    fun getAppVersion(): String? {
        return appVersion
    }

    // When the current user sent the message, the receiver is returned. Otherwise the sender is
    // returned, including when neither party is the current user. A missing id falls back to "0";
    // for example, a message sent by self with rcvUserId null yields "0".
    fun getTargetUserId(): String {
        return (if (isSentBySelf()) rcvUserId else sendUserId) ?: "0"
    }

    override fun getCarId(): String? {
        return carId
    }

    // The value comes from the JSON key "msgContent". When privateTip is true it begins with the
    // private-chat tip.
    override fun getContent(): String? {
        return content
    }

    fun getGiftAnimHaveLight(): Int? {
        return giftAnimHaveLight
    }

    // keyArrays, keyColorArrays and keyLinkArrays are returned exactly as deserialized. Each can
    // be null, and nothing checks that their lengths agree.
    fun getKeyArrays(): List<String>? {
        return keyArrays
    }

    fun getKeyColorArrays(): List<String>? {
        return keyColorArrays
    }

    fun getKeyLinkArrays(): List<String>? {
        return keyLinkArrays
    }
}
