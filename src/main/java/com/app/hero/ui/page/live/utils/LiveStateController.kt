package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

/**
 * Users are addressed here by userId rather than LiveUser objects.
 */
interface LiveStateController {
    val states: StateFlow<LmState>

    // clearQueue and skipSong (切歌) are BgmController's: one name per operation.

    fun setLmOn(lmOn: Boolean)

    fun approveUser(userId: Long)

    fun setUserMuted(mute: Boolean, userId: Long)

    fun removeUser(userId: Long)

}
