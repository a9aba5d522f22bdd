package com.app.hero.ui.page.live.priority

/** The activity component as PriorityActivityBase sees it: it injects a [PriorityActivity]. */
interface PriorityComponent {
    fun injectActivity(activity: PriorityActivity)
}
