/*
 * Holds a room user read from JSON by Gson, with SerializedName mapping the server's field names
 * onto LiveUser properties. uid is Transient, so Gson skips it and it keeps its default of 0
 * unless set in code.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveUser
import com.google.gson.annotations.SerializedName

/**
 * Хешкод и сравнение по userId, а не по uid
 */
data class RoomUser(
    @Transient override val uid: Long = 0,
    @SerializedName("nickName") override val userName: String = "",
    @SerializedName("iconUrl") override val userAvatar: String = "",
    @SerializedName("userSex") override val userGender: Int = 0,
    @SerializedName("userLiveLv") override val userLevel: Int = 1,
    @SerializedName("platform") val platform: Int? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("headDress") override val decor: String? = null,
    @SerializedName("headDressType") override val decorType: Int? = null,
    @SerializedName("headDressUrl") override val decorData: String? = null,
    @SerializedName("currUserCarImgUrl") override val carUrl: String? = null,
    @SerializedName("currUserCarName") override val carName: String? = null,
    @SerializedName("currUserCarId") override val carId: String? = null,
    @SerializedName("currUserDrivingCarId") override val drivingCarId: String? = null,
    @SerializedName("stageBgAnimId") override val stageBgAnimId: Int = 0,
    @SerializedName("hostMicStageBgAnimId") override val hostMicStageBgAnimId: Int = 0,
) : LiveUser {

    /**
     * Any LiveUser with the same userId counts as equal, even one of another class, and the
     * generated data-class comparison of all fields is not used. Otherwise it falls back to
     * identity through super.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (userId == (other as? LiveUser)?.userId) return true
        return super.equals(other)
    }

    /**
     * Hashes only userId, matching equals, so sets and maps hold one RoomUser per userId.
     */
    override fun hashCode(): Int {
        return userId.hashCode()
    }

}
