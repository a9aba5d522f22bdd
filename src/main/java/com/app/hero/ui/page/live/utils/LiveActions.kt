package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveActionsBase
import com.app.hero.ui.page.live.LiveBadge

interface LiveActions : LiveActionsBase {

    fun getBadgeForIcon(levelIcon: String): LiveBadge
    fun getBadgeForLevel(level: Int): LiveBadge

    fun getUserSeat(usrId: String): LiveRole
    fun isUserOnSeat(userId: String): Boolean

    fun updateUserRole(userId: String, addOrDel: Boolean)

    fun isMicOn(): Boolean

    /**
     * The flag defaults to LiveSdkFacade.getFlagAll(), and tgtIds may be left empty.
     */
    fun sendLiveMsg(msg: LiveMessage, flag: Int = LiveSdkFacade.getFlagAll(), vararg tgtIds: Long)

}
