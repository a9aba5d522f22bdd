package com.app.hero.model

import com.app.hero.ui.page.live.utils.LiveSdkFacade

/**
 * A user in the live room, as the room, its caches and its messages see it.
 *
 * Implemented by RoomUser, IncompleteLiveUser, RoomUserRepository.RemoteRoomUserInfo and the
 * merged RoomCurrentSong. Members that not every source carries have defaults.
 */
interface LiveUser {
    /** Numeric user id. */
    val uid: Long

    /** The user id in the string form messages and the SDK use. */
    val userId: String
        get() = uid.toString()

    val userName: String
    val userAvatar: String

    val userGender: Int
        get() = 0
    val userLevel: Int
        get() = 1

    /** Head dress (decoration) name, type and data. */
    val decor: String?
        get() = null
    val decorType: Int?
        get() = null
    val decorData: String?
        get() = null

    /** Entrance car. */
    val carUrl: String?
        get() = null
    val carName: String?
        get() = null
    val carId: String?
        get() = null
    val drivingCarId: String?
        get() = null

    val stageBgAnimId: Int
        get() = 0
    val hostMicStageBgAnimId: Int
        get() = 0

    /** Name colour and background shown in chat, when the source carries them. */
    val nameColor: String?
        get() = null
    val nameBackground: String?
        get() = null

    /** Fields of the server's user record that only some sources carry. */
    val reserved: Int
        get() = 0
    val tag: String?
        get() = null
    val extra: String?
        get() = null

    // Profile details; a room user carries none of them.
    val userTitle: String? get() = null
    val userBadge: String? get() = null
    val userNickname: String? get() = userName
    val isUserVip: Boolean get() = false
    val userLevelScore: Int get() = 0
    val userScore: Int get() = 0
    val userCode: String? get() = null
    val userRegion: String? get() = null
    val userBio: String? get() = null
    val userAge: Int? get() = null
    val userRank: Int get() = 0

    /** The user's seat (index) in the room's SDK user list; -1 when not seated. */
    val seat: Int
        get() = LiveSdkFacade.getUserIndex(uid)

    /** True for a placeholder whose profile is still loading. */
    fun isIncomplete(): Boolean = false
}
