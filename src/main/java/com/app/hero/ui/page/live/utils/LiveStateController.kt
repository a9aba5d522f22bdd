package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.m0_2

/**
 * Users are addressed here by userId rather than LiveUser objects.
 */
interface LiveStateController {
    val states: m0_2<LmState>

    fun clearQueue2()

    /**
     * 切歌
     */
    fun skipSong()

    fun setLmOn(lmOn: Boolean)

    fun approveUser(userId: Long)

    fun setUserMuted(mute: Boolean, userId: Long)

    fun removeUser(userId: Long)

}
