package com.app.hero.ui.page.live.backgroundSet

/** The activity component as BackgroundSetBaseActivity sees it: it injects a [LiveBackgroundSetActivity]. */
interface AiqaRequest {
    fun injectActivity(activity: LiveBackgroundSetActivity)
}
