package com.app.hero.ui.page.live

/** The live room's server-side settings. */
data class LiveConfig(
    val version: Int = 0,
    /** Longest chat text a user may send. */
    val chatMaxLength: Int = 100,
    /** Shortest gap between two chat messages of one user, in ms. */
    val chatIntervalMs: Long = 1000,
    /** Network acceleration is offered. */
    val accelEnabled: Boolean = false,
    /** Gift animations are played. */
    val giftAnimEnabled: Boolean = true,
)
