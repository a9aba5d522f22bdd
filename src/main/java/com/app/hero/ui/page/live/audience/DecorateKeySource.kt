package com.app.hero.ui.page.live.audience

/** View-model key (read by DecorateKeyProvider): the decorate page's view model. */
object DecorateKeySource {
    @JvmStatic
    fun provide(): String = "com.app.hero.ui.page.live.decorate.DecorateViewModel"
}
