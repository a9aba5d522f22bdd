package com.app.hero.ui.page.live.audience

/** View-model key (read by AudienceKeyProvider): the audience screens' view model. */
object AudienceKeySource {
    @JvmStatic
    fun provide(): String = "com.app.hero.ui.page.live.audience.AudienceViewModel"
}
