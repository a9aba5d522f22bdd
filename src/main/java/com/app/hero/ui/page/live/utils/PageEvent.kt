package com.app.hero.ui.page.live.utils

import com.app.hero.model.PayableItem

sealed interface PageEvent {
    /**
     * The throwable is private and exposed only through the read-only error property.
     */
    class ErrorEvent(private val throwable: Throwable): PageEvent {
        val error get() = throwable
    }
    class PayEvent(val payable: PayableItem): PageEvent
    /**
     * version may be null, while time is always present.
     */
    class VersionEvent(val version: String?, val time: Int): PageEvent
    class PasswordEvent(val pwd: String): PageEvent
    object LoadStartEvent: PageEvent
    object LoadFinishEvent: PageEvent
    object RetryEvent: PageEvent
    object ExitEvent: PageEvent
    object CloseEvent: PageEvent
    object BackEvent: PageEvent
    object RefreshEvent: PageEvent
}
