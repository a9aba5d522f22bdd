package com.app.hero.ui.page.live.audience

/** The activity component as HiltAudienceActivity sees it: it injects an [AudienceActivity]. */
interface AudienceActivityComponent {
    fun inject(activity: AudienceActivity)
}
