package com.app.hero.model

/** The room's song player as the page sees it: playing/paused, position and length in seconds, muted. */
data class PlayerState(
    val playing: Boolean = false,
    val paused: Boolean = false,
    val position: Float = 0f,
    val duration: Float = 0f,
    val muted: Boolean = false,
    /** The player state's ordinal as the SDK reports it (0 = idle). */
    val state: Int = 0,
)
