package com.app.hero.ui.page.live.priority

/**
 * A page->app call's answer channel: [type] is echoed back to the page with the answer (see
 * ErrorMessageBuilder). Its companion names the priority screen's view-model key (read by
 * PriorityClassName).
 */
class ResultCallback<T>(val type: Int) {
    companion object {
        /** The priority screen lists the room's users through the audience view model. */
        @JvmStatic
        fun getName(): String = "com.app.hero.ui.page.live.audience.AudienceViewModel"
    }
}
