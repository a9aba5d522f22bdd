/*
 * Wraps an existing LiveUser and forwards every property to it unchanged, while isIncomplete
 * reports true so callers can tell this record apart from a full one. Equality and hashing rest
 * only on the wrapped data, so two wrappers around equal users match, but a wrapper never equals
 * the bare user it holds.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveUser

/**
 * Заглушка - неполные данные
 */
class IncompleteLiveUser(private val data: LiveUser): LiveUser {

    override val uid: Long
        get() = data.uid

    /**
     * Fixed true, whatever the wrapped user itself reports.
     */
    override fun isIncomplete() = true

    override val userName: String
        get() = data.userName

    override val userAvatar: String
        get() = data.userAvatar

    override val userId: String
        get() = data.userId

    override val decor: String?
        get() = data.decor

    override val userGender: Int
        get() = data.userGender

    override val userLevel: Int
        get() = data.userLevel

    override val decorType: Int?
        get() = data.decorType

    override val decorData: String?
        get() = data.decorData

    override val carUrl: String?
        get() = data.carUrl

    override val carName: String?
        get() = data.carName

    override val carId: String?
        get() = data.carId

    override val drivingCarId: String?
        get() = data.drivingCarId

    override val stageBgAnimId: Int
        get() = data.stageBgAnimId

    override val hostMicStageBgAnimId: Int
        get() = data.hostMicStageBgAnimId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IncompleteLiveUser) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "IncompleteLiveUser(data=$data)"
    }


}
