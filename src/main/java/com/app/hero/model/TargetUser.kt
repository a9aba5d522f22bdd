package com.app.hero.model

/** The user a gift or a private message is aimed at. */
data class TargetUser(
    val userId: String,
    val userName: String,
)
