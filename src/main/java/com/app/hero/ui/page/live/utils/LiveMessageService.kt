/*
 * Declares a service that tracks a live room's Lm users, requests and mute state and exposes them
 * as a StateFlow of LmState. Its Factory builds a LiveMusicStore from the song, limits, current
 * users and a LiveRoomListener.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import kotlinx.coroutines.flow.StateFlow

interface LiveMessageService {
    val states: StateFlow<LmState>

    fun updateLmUser(user: LiveUser)
    fun onMessage(msg: LiveMessage)
    fun setLmState(iid: Long, lmOn: Boolean)
    fun acceptLmUser(user: LiveUser)
    fun addLmRequest(user: LiveUser)
    fun setMute(mute: Boolean)
    fun removeLmUser(user: LiveUser)

    fun reset()
    fun release()


    companion object Factory {
        fun create(
            liveSong: LiveSong,
            lmMaxCount: Byte,
            lmOn: Boolean,
            lmUser: List<LiveUser>,
            lmRequestUser: List<LiveUser>,
            messageManager: LiveRoomListener,
        ): LiveMessageService {
            // lmMaxCount is widened from Byte to Int and keeps its sign.
            return LiveMusicStore(
                liveSong, lmMaxCount.toInt(), lmOn, lmUser, lmRequestUser, messageManager
            )
        }
    }
}
