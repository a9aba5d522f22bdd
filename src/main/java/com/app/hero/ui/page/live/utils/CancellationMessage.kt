/*
 * Supplies a fixed job cancellation message text as a function object.
 */
package com.app.hero.ui.page.live.utils

internal object CancellationMessage : () -> String {
    override fun invoke(): String {
        return "JobCancellationException: ScheduleOkeLiveJob"
    }
}
