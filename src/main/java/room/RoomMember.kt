package room

import entity.RoomContext

/** One member of the room's member list: its info and the profile data the SDK cached for it. */
data class RoomMember(
    val userInfo: RoomUserInfo,
    val context: RoomContext? = null,
)
