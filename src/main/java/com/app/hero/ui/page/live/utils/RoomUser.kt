package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveUser
import serialization.FieldAlias

/**
 * Хешкод и сравнение по userId, а не по uid
 */
data class RoomUser(
    @Transient override val uid: Long = 0,
    @FieldAlias("nickName") override val userName: String = "",
    @FieldAlias("iconUrl") override val userAvatar: String = "",
    @FieldAlias("userSex") override val userGender: Int = 0,
    @FieldAlias("userLiveLv") override val userLevel: Int = 1,
    @FieldAlias("platform") val platform: Int? = null,
    @FieldAlias("version") val version: String? = null,
    @FieldAlias("headDress") override val decor: String? = null,
    @FieldAlias("headDressType") override val decorType: Int? = null,
    @FieldAlias("headDressUrl") override val decorData: String? = null,
    @FieldAlias("currUserCarImgUrl") override val carUrl: String? = null,
    @FieldAlias("currUserCarName") override val carName: String? = null,
    @FieldAlias("currUserCarId") override val carId: String? = null,
    @FieldAlias("currUserDrivingCarId") override val drivingCarId: String? = null,
    @FieldAlias("stageBgAnimId") override val stageBgAnimId: Int = 0,
    @FieldAlias("hostMicStageBgAnimId") override val hostMicStageBgAnimId: Int = 0,
) : LiveUser {

    /**
     * Any LiveUser with the same userId counts as equal, whatever its class or other fields, so
     * uid plays no part; otherwise the inherited equals decides.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (userId == (other as? LiveUser)?.userId) return true
        return super.equals(other)
    }

    /**
     * Hashes userId alone, so objects that equals treats as the same land in one bucket of a set
     * or map.
     */
    override fun hashCode(): Int {
        return userId.hashCode()
    }

}
