package com.app.hero.model

/** Small checks over room users. */
object UserListUtils {

    /** True when [users] holds the user with numeric id [uid]. */
    @JvmStatic
    fun containsUser(users: List<LiveUser>, uid: Long): Boolean = users.any { it.uid == uid }

    /** True when [user] drives an entrance car (a car id other than empty or "0"). */
    @JvmStatic
    fun isVehicle(user: LiveUser?): Boolean {
        val carId = user?.drivingCarId ?: user?.carId ?: return false
        return carId.isNotBlank() && carId != "0"
    }
}
