package com.app.hero.ui.page.live.utils

/** Per-user flags of the room page; all start false. */
data class LiveUserFlags(
    var isOnMic: Boolean = false,
    var isMuted: Boolean = false,
    var isFollowed: Boolean = false,
)
