package com.app.hero.ui.page.live.audience

/** View-model key (read by CompereKeyProvider): the host background-music view model. */
object CompereKeySource {
    @JvmStatic
    fun provide(): String = "com.app.hero.ui.page.live.compere.CompereViewModel"
}
