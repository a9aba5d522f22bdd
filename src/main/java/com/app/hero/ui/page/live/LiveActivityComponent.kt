package com.app.hero.ui.page.live

/** The activity component as HiltLiveBindingActivity sees it: it injects a [LiveActivity]. */
interface LiveActivityComponent {
    fun inject(activity: LiveActivity)
}
