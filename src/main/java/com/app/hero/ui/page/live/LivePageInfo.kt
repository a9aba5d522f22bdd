package com.app.hero.ui.page.live

import com.app.hero.model.PayableItem
import com.app.hero.model.RoomMode
import com.app.hero.model.SeatMode
import settings.RoomSettings

/**
 * Everything the live room page knows about the room, as the server sends it for the current
 * user (roomInfo), plus what later loads add (room detail, user state). All fields have
 * defaults: `LivePageInfo()` is the "nothing loaded yet" value.
 */
data class LivePageInfo(
    val roomId: Int = 0,
    val ownerId: Long = 0,
    val roomName: String = "",
    val notice: String = "",
    /** 1 = the room has a password ([roomPassword]). */
    val privateFlag: Int = 0,
    val roomPassword: String = "",
    val allowMic: Int = 1,
    val coverUrl: String = "",
    val backgroundUrl: String = "",
    val themeUrl: String? = null,
    val themePreviewUrl: String? = null,
    val roomMode: RoomMode = RoomMode.Normal,
    val seatMode: SeatMode = SeatMode.Free,
    val showGiftEffect: Int = 1,
    /** A tip to show once on the page; cleared by LiveEvents.ClearRoomInfo. */
    val pendingTip: String? = null,
    /** The current user's name in this room. */
    val userName: String = "",
    /** Seconds after entering before the room extra is loaded; 0 = never. */
    val delaySeconds: Int = 0,
    /** The room's policy the user must agree to before entering (0 = none). */
    val policyId: Int = 0,
    /** The policy text or the address of its page. */
    val policyContent: String? = null,
    val policyAgreed: Boolean = false,
    /** The room admits VIP users only; [userVip] says whether the current user is one. */
    val vipOnly: Boolean = false,
    val userVip: Boolean = false,
    /** Entry fee in coins (0 = free); [paid] says whether the current user has paid it. */
    override val price: Int = 0,
    val paid: Boolean = false,
    /** How many queued room tips (LiveRoom.commandEvents) to show once the room is entered. */
    val pendingUserCount: Int = 0,
    val levelJsonVersion: Int = 0,
    val shareable: Boolean = true,
    val carMessageTemplate: String? = null,
    val giftMessageTemplate: String? = null,
    val systemMessage: String? = null,
    val noticeSetting: NoticeExtra? = null,
    val followed: Boolean = false,
    val detail: RoomDetail? = null,
) : PayableItem {

    val needsPolicyAgreement: Boolean get() = policyId > 0 && !policyAgreed
    val hasPassword: Boolean get() = privateFlag == 1 && roomPassword.isNotEmpty()
    val accessPassword: String get() = roomPassword
    val isVipOnly: Boolean get() = vipOnly && !userVip
    val isPaidRoom: Boolean get() = price > 0 && !paid
    val hasPendingUsers: Boolean get() = pendingUserCount > 0
    val isShareable: Boolean get() = shareable && roomId > 0

    /** The owner's settings as the settings screen edits them. */
    val settings: RoomSettings
        get() = RoomSettings(
            name = roomName,
            notice = notice,
            isPrivate = privateFlag == 1,
            password = roomPassword,
            allowMic = allowMic == 1,
            coverUrl = coverUrl,
            backgroundUrl = backgroundUrl,
            themeUrl = themeUrl,
            themePreviewUrl = themePreviewUrl,
            mode = roomMode.value,
            seatMode = seatMode.value,
            showGiftEffect = showGiftEffect == 1,
        )

    fun isOwner(userId: Long): Boolean = ownerId != 0L && ownerId == userId
    fun isFollowed(): Boolean = followed
    /** The room's description, as text (null when the detail isn't loaded or is empty). */
    fun roomDetail(): String? = detail?.description?.takeIf { it.isNotEmpty() }
    fun noticeExtra(): NoticeExtra? = noticeSetting

    fun withDetail(detail: RoomDetail): LivePageInfo = copy(detail = detail, followed = detail.followed)
    fun withUserState(state: UserState): LivePageInfo =
        copy(userVip = state.vip, userName = state.userName ?: userName)
}

/** The room's notice-bar setting: barrage (bullet) messages are on when status 1 and mode 2. */
class NoticeExtra(private val status: Int = 0, private val mode: Int = 0) {
    fun status(): Int = status
    fun mode(): Int = mode
}

/** The room's detail: its owner and description. */
data class RoomDetail(
    val roomId: Int = 0,
    val ownerId: Long = 0,
    val ownerName: String = "",
    val ownerAvatar: String = "",
    val description: String = "",
    val fansCount: Int = 0,
    /** The current user follows the owner. */
    val followed: Boolean = false,
)

/** The current user's state: VIP, level, coin balance. */
data class UserState(
    val userId: Long = 0,
    val userName: String? = null,
    val vip: Boolean = false,
    val level: Int = 0,
    val balance: Int = 0,
)

/** A room's extra (an announcement card) shown a while after entering. */
data class LiveRoomExtra(
    val roomId: Int = 0,
    val title: String = "",
    val content: String = "",
    val imageUrl: String? = null,
    val linkUrl: String? = null,
)
