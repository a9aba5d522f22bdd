package com.app.hero.ui.page.live

/** The view-model key of [LiveInfoViewModel]. */
object LiveNameSource {
    @JvmStatic
    fun provide(): String = "com.app.hero.ui.page.live.LiveInfoViewModel"
}
