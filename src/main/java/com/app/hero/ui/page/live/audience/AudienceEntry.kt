package com.app.hero.ui.page.live.audience

import com.app.hero.model.LiveUser
import room.RoomUserInfo

/** One audience row: the member's listed info, its resolved user, and whether it is followed. */
data class AudienceEntry(
    val userInfo: RoomUserInfo,
    val liveUser: LiveUser,
    val isFollowed: Boolean,
)
