package com.app.hero.ui.page.live

/**
 * The view-model key read by LiveGiftKeyProvider: the class name of the live room's gift view model.
 */
object LiveGiftKeySource {
    @JvmStatic
    fun provide(): String = "com.app.hero.ui.page.live.gift.LiveGiftViewModel"
}
