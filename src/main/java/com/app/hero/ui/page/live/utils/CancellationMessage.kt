package com.app.hero.ui.page.live.utils

// 匿名对象: String
internal object CancellationMessage : () -> String {
    /**
     * Supplies the fixed cancellation text naming ScheduleOkeLiveJob.
     */
    override fun invoke(): String {
        return "JobCancellationException: ScheduleOkeLiveJob"
    }
}
