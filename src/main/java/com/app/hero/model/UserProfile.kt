package com.app.hero.model

/** A user as a page shows them: id, name and avatar. */
data class UserProfile(
    val userId: String? = null,
    val userName: String? = null,
    val userAvatar: String? = null,
)
