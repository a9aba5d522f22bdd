/*
 * Keeps the live music state for one song, as seen by the current user, in one MutableStateFlow
 * and exposes it read-only through states. The constructor filters the request list and works out
 * the user's role once. Later calls change state only inside atomic update blocks that copy
 * LmState. Accepting a user or adding a request also notifies the LiveRoomListener after the state
 * changes, and incoming messages set or clear per-sender mute flags.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.UserListUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import session.LiveMusicPredicates
import account.ServerClock
import logging.Logger

class LiveMusicStore(
    lmSong: LiveSong,
    lmMaxCount: Int,
    lmOn: Boolean,
    _lmUser: List<LiveUser>,
    _lmRequestUser: List<LiveUser>,
    messageManager: LiveRoomListener,
) : LiveMessageService {
    private val song = lmSong
    private val stateFlow : MutableStateFlow<LmState>
    override val states : StateFlow<LmState>
    private val messageManager = messageManager

    init {
        val myId = ServerClock.uid
        // Only the song's owner sees every request; others keep just their own
        val requestUser = if (LiveMusicPredicates.isMine(lmSong)) _lmRequestUser
        else _lmRequestUser.filter { LiveMusicPredicates.isMine(it) }
        // Checks run in priority order: owner, then member of _lmUser, then requester. For
        // example, an owner who is also in _lmUser is still Initiator.
        val role = when {
            LiveMusicPredicates.isMine(song) -> LiveMusicRole.Initiator
            (UserListUtils.containsUser(_lmUser, myId)) -> LiveMusicRole.Participator
            UserListUtils.containsUser(requestUser, myId) -> LiveMusicRole.Requester
            else -> LiveMusicRole.None
        }
        stateFlow = MutableStateFlow(
            LmState(
                song = song,
                maxCount = lmMaxCount,
                on = lmOn,
                role = role,
                user = _lmUser,
                requestUser = requestUser
            )
        )
        states = stateFlow.asStateFlow()
    }

    override fun updateLmUser(user: LiveUser) {
        // Replaces entries with the same user id in both lists
        stateFlow.update { state ->
            val newUser = state.user.map { if (it.userId == user.userId) user else it }
            val newRequest = state.requestUser.map { if (it.userId == user.userId) user else it }
            // Incrementing key makes the new state differ from the old one, so StateFlow emits
            // even when the replaced lists compare equal.
            state.copy(user = newUser, requestUser = newRequest, key = state.key + 1)
        }
    }

    override fun onMessage(msg: LiveMessage) {
        // A message with no numeric sender id, or with mute content that cannot be parsed, is
        // dropped without a state change.
        val senderId = msg.getSendUserId()?.toLongOrNull() ?: return
        val mute = MuteStateMapper.parseMuteState(msg.getContent()) ?: return
        Logger.d("onLmMute $senderId $mute")
        stateFlow.update {
            // The map keeps only muted senders, because an unmute removes the sender's entry.
            it.copy(
                mute = if (mute) it.mute + (senderId to true) else it.mute - senderId
            )
        }
    }

    override fun setLmState(iid: Long, lmOn: Boolean) {
        // Updates for another song are ignored, and switching on or off clears every per-sender
        // mute.
        if (iid != song.iid) return
        stateFlow.update { it.copy(on = lmOn, mute = emptyMap()) }
    }

    override fun acceptLmUser(user: LiveUser) {
        stateFlow.update {
            // The initiator drops just this user from requests. Other users, whose list holds only
            // their own request, clear it when the accepted user is themselves.
            val requestUser = if (it.role.isInitiator())
                it.requestUser - user else
                if (LiveMusicPredicates.isMine(user)) emptyList() else it.requestUser
            // newRequest is clamped so it never goes below zero.
            it.copy(
                role = if (LiveMusicPredicates.isMine(user))
                    LiveMusicRole.Participator else
                    it.role,
                user = it.user + user,
                requestUser = requestUser,
                newRequest = (it.newRequest - 1).coerceAtLeast(0)
            )
        }
        messageManager.onUserJoin(user)
    }

    override fun addLmRequest(user: LiveUser) {
        stateFlow.update {
            // A non-initiator keeps only their own request and ignores requests from other users.
            val requestUser = if (it.role.isInitiator())
                it.requestUser + user else
                if (LiveMusicPredicates.isMine(user)) listOf(user) else it.requestUser
            it.copy(
                role = if (LiveMusicPredicates.isMine(user))
                    LiveMusicRole.Requester else
                    it.role,
                requestUser = requestUser,
                newRequest = it.newRequest + 1
            )
        }
        messageManager.onUserRequest(song, user)
    }

    override fun setMute(mute: Boolean) {
        // Muting or unmuting everyone also discards the per-sender mute flags.
        stateFlow.update { it.copy(mute = emptyMap(), allMute = mute) }
    }

    override fun release() {}

    override fun removeLmUser(user: LiveUser) {
        stateFlow.update {
            // Requests follow the same rule as acceptLmUser. If the removed user is the current
            // user, the role falls back to None.
            val requestUser = if (it.role.isInitiator())
                it.requestUser - user else
                if (LiveMusicPredicates.isMine(user)) emptyList() else it.requestUser
            it.copy(
                role = if (LiveMusicPredicates.isMine(user))
                    LiveMusicRole.None else
                    it.role,
                user = it.user - user,
                requestUser = requestUser,
                newRequest = (it.newRequest - 1).coerceAtLeast(0)
            )
        }
    }

    override fun reset() {
        // Only the pending-request counter is cleared; the user and request lists stay as they
        // are.
        stateFlow.update { it.copy(newRequest = 0) }
    }

}
