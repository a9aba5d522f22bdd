/*
 * Forwards each LiveActions call to OkeLiveSdk.instance. When no instance exists it answers with a
 * fixed default (0, false, -1, a new LiveBadge, MemberRole or null), and role updates and sends do
 * nothing.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ChatMessage
import com.app.hero.library.Flag
import com.app.hero.model.LiveUser
import com.app.hero.ui.page.live.LiveBadge

/** 直播间 LiveActions, forwarding to the current room. */
internal object LiveSdkFacade: LiveActions {
    /**
     * This is a getter, not a stored field, so each call reads the current instance and picks up a
     * room started or released after this object was created.
     */
    private val sdk: OkeLiveSdk? get() = OkeLiveSdk.instance

    @JvmField
    val FLAG_FIRST = Flag(1)

    @JvmField
    val FLAG_SECOND = Flag(2)

    /**
     * Combines both bits, so 1 or 2 gives 3.
     */
    @JvmField
    val FLAG_ALL = Flag(FLAG_FIRST.value or FLAG_SECOND.value)

    override val roomId: Int
        get() = sdk?.roomId ?: 0

    override fun isMicOn(): Boolean = sdk?.isMicOn() ?: false

    override fun getUserIndex(uid: Long): Int {
        return sdk?.getUserIndex(uid) ?: -1
    }

    override fun isUserOnSeat(userId: String): Boolean {
        return sdk?.isUserOnSeat(userId) ?: false
    }

    override fun updateUserRole(userId: String, addOrDel: Boolean) {
        sdk?.updateUserRole(userId, addOrDel)
    }

    override fun sendLiveMsg(msg: ChatMessage, flag: Flag, vararg tgtIds: Long) {
        sdk?.sendLiveMsg(msg, flag, *tgtIds)
    }

    /**
     * Calls sendLiveMsg with no target ids, so the vararg tgtIds is empty.
     */
    fun postMessage(msg: ChatMessage, flag: Flag) = sendLiveMsg(msg, flag)

    override fun getBadgeForLevel(level: Int): LiveBadge {
        return sdk?.getBadgeForLevel(level) ?: LiveBadge()
    }

    override fun getBadgeForIcon(levelIcon: String): LiveBadge {
        return sdk?.getBadgeForIcon(levelIcon) ?: LiveBadge()
    }

    override fun getUserRole(usrId: String): LiveRole {
        return sdk?.getUserRole(usrId) ?: LiveRole.MemberRole
    }

    /** SDK中记录的当前用户信息 */
    override fun getCurrentUserInfo(): LiveUser? = sdk?.getCurrentUserInfo()

    /**
     * Same as getCurrentUserInfo(), so it is null when no room exists.
     */
    val currentUser get() = getCurrentUserInfo()
}
