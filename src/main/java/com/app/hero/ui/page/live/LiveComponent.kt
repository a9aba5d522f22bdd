package com.app.hero.ui.page.live

/** The activity component as HiltLiveActivity sees it: it injects a [ContainerActivity]. */
interface LiveComponent {
    fun inject(activity: ContainerActivity)
}
