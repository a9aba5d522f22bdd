package com.app.hero.ui.page.live.utils

import com.app.hero.library.Flag
import com.app.hero.model.ChatMessage
import com.app.hero.model.LiveActionsBase
import com.app.hero.ui.page.live.LiveBadge

/** The room API (also named LiveSdkApi): implemented by LiveRoom and forwarded by LiveSdkFacade. */
interface LiveActions : LiveActionsBase {

    fun getBadgeForIcon(levelIcon: String): LiveBadge
    fun getBadgeForLevel(level: Int): LiveBadge

    /** The role (member, manager, owner) of the user, which picks their highlight colour. */
    fun getUserRole(usrId: String): LiveRole
    fun isUserOnSeat(userId: String): Boolean

    fun updateUserRole(userId: String, addOrDel: Boolean)

    override fun isMicOn(): Boolean

    /**
     * Posts a message to the room. The flag defaults to LiveSdkFacade.FLAG_ALL; tgtIds (user ids)
     * limit who receives it, empty = everyone.
     */
    fun sendLiveMsg(msg: ChatMessage, flag: Flag = LiveSdkFacade.FLAG_ALL, vararg tgtIds: Long)

}
