/*
 * Small mapping helpers for songs and queue users.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.mir.okelive.QueueUser

/**
 * 将 [LiveSong] 转换为 [LiveUser]。
 */
fun LiveSong.toLiveUser(): LiveUser {
    return LiveSongUser(
        this.uid,
        this.userName,
        this.userAvatar,
        this.nameColor,
        this.nameBackground,
    )
}
/**
 * Gives 1 with a car and -1 without; there is no 0 case.
 */
fun QueueUser.vehicle(): Byte = if (haveCar) 1 else -1

fun QueueUser.isSelf(): Boolean = ServerClock.isCurrentUser(userId)
