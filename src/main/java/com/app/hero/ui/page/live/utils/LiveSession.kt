package com.app.hero.ui.page.live.utils

import account.ServerClock

/**
 * The logged-in user's passport in the live session (id, token, name, avatar) and the session's
 * progress: whether the room is entered and whether a compere (host BGM player) is running.
 */
class LiveSession(
    val userId: Long = ServerClock.uid,
    val token: String = "",
    @Volatile var userName: String = "",
    val userAvatar: String = "",
) {
    @Volatile
    private var entered = false

    @Volatile
    private var compere: MicSeat? = null

    fun isReady(): Boolean = entered

    fun setReady(ready: Boolean) {
        entered = ready
    }

    fun hasCompere(): Boolean = compere != null

    fun setCompere(player: MicSeat?) {
        compere = player
    }
}
