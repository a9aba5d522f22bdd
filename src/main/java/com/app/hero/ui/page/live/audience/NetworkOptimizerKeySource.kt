package com.app.hero.ui.page.live.audience

/** View-model key (read by NetworkOptimizerKeyProvider): the room's network optimizer. */
object NetworkOptimizerKeySource {
    @JvmStatic
    fun provide(): String = "com.app.hero.ui.page.live.utils.NetworkOptimizer"
}
