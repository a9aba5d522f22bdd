package com.app.hero.ui.page.live.utils

import com.app.hero.library.Flag
import com.app.hero.ui.page.live.LiveBadge

/** 直播间 LiveSdkApi */
internal object LiveSdkFacade: LiveSdkApi {
    /**
     * Every member forwards to OkeLiveSdk, and nothing is cached here.
     */
    private val sdk = OkeLiveSdk

    private val FLAG_FIRST = Flag(1)

    private val FLAG_SECOND = Flag(2)

    /**
     * 1 or 2 = 3, so FLAG_ALL sets both bits.
     */
    private val FLAG_ALL = Flag(FLAG_FIRST.value or FLAG_SECOND.value)

    val flagAll get() = FLAG_ALL
    val flagFirst get() = FLAG_FIRST
    val flagSecond get() = FLAG_SECOND

    override val roomId: Int
        get() = sdk.roomId

    override val isMicOn: Boolean
        get() = sdk.isMicOn

    fun getUserIndex(uid: Long): Int {
        return sdk.getUserIndex(uid)
    }

    override fun isUserOnSeat(userId: String): Boolean {
        return sdk.isUserOnSeat(userId)
    }

    override fun updateUserRole(userId: String, addOrDel: Boolean) {
        sdk.updateUserRole(userId, addOrDel)
    }

    /**
     * The spread passes the target ids through unchanged. An empty list forwards zero targets.
     */
    override fun sendLiveMsg(msg: ChatMessage, flag: Flag, vararg tgtIds: Long) {
        sdk.sendLiveMsg(msg, flag, *tgtIds)
    }

    override fun getBadgeForLevel(level: Int): LiveBadge {
        return sdk.getBadgeForLevel(level)
    }

    override fun getUserSeat(usrId: String): LiveUser? {
        return sdk.getUserSeat(usrId)
    }

    /** SDK中记录的当前用户信息 */
    val userList get() = sdk.getCurrentUserInfo()
}
