package com.app.hero.model

/** Small checks over room users. */
object UserListUtils {

    /** True when [users] holds the user with numeric id [uid]. */
    @JvmStatic
    fun containsUser(users: List<LiveUser>, uid: Long): Boolean = users.any { it.uid == uid }

    /** True when [user] has an entrance car: a car id (other than "0") or a car picture. */
    @JvmStatic
    fun isVehicle(user: LiveUser?): Boolean {
        user ?: return false
        val carId = user.drivingCarId?.takeIf { it.isNotBlank() && it != "0" }
            ?: user.carId?.takeIf { it.isNotBlank() && it != "0" }
        return carId != null || !user.carUrl.isNullOrBlank()
    }
}
