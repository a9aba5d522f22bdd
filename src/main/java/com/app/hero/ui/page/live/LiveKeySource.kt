package com.app.hero.ui.page.live

/** The view-model key of [LiveViewModel]. */
object LiveKeySource {
    @JvmStatic
    fun provide(): String = "com.app.hero.ui.page.live.LiveViewModel"
}
