package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import account.ServerClock

data class LmState(
    val lmSong: LiveSong,
    val lmMaxCount: Int = 0,
    val lmOn: Boolean = false,
    val lmRole: LiveMusicRole,
    val lmUser: List<LiveUser> = emptyList(),
    val lmRequestUser: List<LiveUser> = emptyList(),
    val lmMute: Map<Long, Boolean> = emptyMap(),
    val lmAllMute: Boolean = false,
    val lmKey: Int = 0,
    val lmNewRequest: Int = 0,
) {
    /**
     * With the default lmMaxCount of 0 this is already true before anyone joins.
     */
    val isFull: Boolean
        get() = lmUser.size >= lmMaxCount
    val requestCount get() = lmRequestUser.size
    /**
     * A per-user entry in lmMute overrides lmAllMute; users without an entry follow lmAllMute.
     */
    fun isMuted(userId: Long = ServerClock.uid): Boolean {
        return lmMute[userId] ?: lmAllMute
    }
}
