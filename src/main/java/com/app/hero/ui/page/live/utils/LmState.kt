package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import account.ServerClock

data class LmState(
    val song: LiveSong,
    val maxCount: Int = 0,
    val on: Boolean = false,
    val role: LiveMusicRole,
    val user: List<LiveUser> = emptyList(),
    val requestUser: List<LiveUser> = emptyList(),
    val mute: Map<Long, Boolean> = emptyMap(),
    val allMute: Boolean = false,
    val key: Int = 0,
    val newRequest: Int = 0,
) {
    /**
     * With the default maxCount of 0 this is already true before anyone joins.
     */
    val isFull: Boolean
        get() = user.size >= maxCount
    val requestCount get() = requestUser.size
    /**
     * A per-user entry in mute overrides allMute; users without an entry follow allMute.
     */
    fun isMuted(userId: Long = ServerClock.uid): Boolean {
        return mute[userId] ?: allMute
    }
}
