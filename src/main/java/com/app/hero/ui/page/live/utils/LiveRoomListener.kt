/*
 * Callbacks for live-room events: joins, one user acting on another, song requests, and mute
 * changes keyed by login id. create builds the implementation from Resources.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser

interface LiveRoomListener{

    fun onUserJoin(roomUser: LiveUser)

    fun onUserOperate(roomUser: LiveUser, roomUserOp: LiveUser)

    fun onUserRequest(roomSong: LiveSong, roomUser: LiveUser)

    fun onUserMute(loginId :String , mute :Boolean)
    companion object{
        fun create(resources: Resources): LiveRoomListener = LiveRoomListenerImpl(resources)
    }
}
