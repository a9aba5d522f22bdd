package com.app.hero.ui.page.live.utils

import com.app.hero.model.PayableItem
import com.app.hero.model.TipMessage

sealed interface PageEvent {
    /**
     * The throwable is private and exposed only through the read-only error property.
     */
    class ErrorEvent(private val throwable: Throwable): PageEvent {
        val error get() = throwable
    }
    /** Access gate: the room charges an entry fee ([payable]); the room opens only after paying. */
    class PayEvent(val payable: PayableItem): PageEvent
    /**
     * Access gate: the room's policy must be agreed to first. version may be null, while time is
     * always present: version = the policy text (or its page address), time = the policy's id.
     */
    class VersionEvent(val version: String?, val time: Int): PageEvent
    /** Access gate: the room has a password ([pwd]). */
    class PasswordEvent(val pwd: String): PageEvent
    /** Access gate: the user may not enter (e.g. a VIP-only room); [tip] says why. */
    class RejectEvent(val tip: TipMessage): PageEvent
    object LoadStartEvent: PageEvent
    object LoadFinishEvent: PageEvent
    object RetryEvent: PageEvent
    object ExitEvent: PageEvent
    object CloseEvent: PageEvent
    object BackEvent: PageEvent
    object RefreshEvent: PageEvent
}
