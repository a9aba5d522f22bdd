package com.app.hero.ui.page.live

/** The live room's server-side settings. */
data class LiveConfig(
    /** Longest chat text a user may send. */
    val chatMaxLength: Int = 100,
)
