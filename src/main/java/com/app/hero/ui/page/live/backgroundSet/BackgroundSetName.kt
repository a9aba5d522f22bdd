package com.app.hero.ui.page.live.backgroundSet

/** View-model key read by BackgroundSetClassName: the background-set screen reads the room's page info. */
object BackgroundSetName {
    @JvmStatic
    fun getName(): String = "com.app.hero.ui.page.live.LiveInfoViewModel"
}
