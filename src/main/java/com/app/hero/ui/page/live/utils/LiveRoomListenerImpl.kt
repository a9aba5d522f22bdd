package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.ChatMessage
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.MessageType
import com.app.hero.ui.R

/**
 * Posts the link-mic notices: a user joined the link mic, a user was removed from it, a user asked
 * to join a song, and the mute command a link-mic user sends about themselves.
 */
internal class LiveRoomListenerImpl(resources: Resources) : LiveViewBase(resources), LiveRoomListener {

    override fun onUserJoin(roomUser: LiveUser) {
        val userIds = listOf(roomUser.userId)
        postSystem(format(R.string.live_lm_user_join, roomUser.userName), listOf(roomUser.userName), userIds)
    }

    override fun onUserOperate(roomUser: LiveUser, roomUserOp: LiveUser) {
        val text = format(R.string.live_lm_user_operate, roomUser.userName, roomUserOp.userName)
        postSystem(text, listOf(roomUser.userName, roomUserOp.userName), listOf(roomUser.userId, roomUserOp.userId))
    }

    override fun onUserRequest(roomSong: LiveSong, roomUser: LiveUser) {
        val text = format(R.string.live_lm_user_request, roomUser.userName, roomSong.userName, roomSong.songName)
        postSystem(text, listOf(roomUser.userName, roomSong.userName), listOf(roomUser.userId, roomSong.userId))
    }

    /**
     * The mute command goes out as a hidden message from [loginId] whose content is the
     * MuteStateMapper text; the link-mic store of every client reads it back (LiveMusicStore
     * .onMessage).
     */
    override fun onUserMute(loginId: String, mute: Boolean) {
        val command = ChatMessage(
            type = MessageType.UNKNOWN,
            content = MuteStateMapper.formatMuteState(mute),
            sendUserId = loginId,
        )
        sendLiveMsg(command, LiveSdkFacade.FLAG_SECOND)
    }

    private fun postSystem(text: String, names: List<String>, userIds: List<String>) {
        sendMessage(
            ChatMessage(
                type = MessageType.SYSTEM,
                content = format(R.string.system_message_format, text),
                names = names,
                colors = resolveUsers(userIds),
                uids = userIds,
            )
        )
    }
}
