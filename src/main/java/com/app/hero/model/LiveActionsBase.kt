package com.app.hero.model

/** The room actions that need no UI types (see LiveActions for the rest). */
interface LiveActionsBase {

    /** The room's id. */
    val roomId: Int

    /** True while the local user's mic is on. */
    fun isMicOn(): Boolean

    /** Index of the user in the room's user list, -1 when absent. */
    fun getUserIndex(uid: Long): Int

    /** The logged-in user as the room knows them, or null before joining. */
    fun getCurrentUserInfo(): LiveUser?
}
