package com.app.hero.model

/** A summary of the live room: which room, whether it is entered, its queue and user counts, the current entry. */
data class Live(
    val roomId: Int = 0,
    val entered: Boolean = false,
    val songCount: Int = 0,
    val userCount: Int = 0,
    val currentIid: Long = 0,
    val hd: Boolean = false,
)
