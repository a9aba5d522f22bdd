package com.app.hero.ui.page.live.audience

/** The fragment component as HiltAudienceFragment sees it: it injects an [AudienceFragment]. */
interface AudienceComponent {
    fun inject(fragment: AudienceFragment)
}
