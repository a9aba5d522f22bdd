package com.app.hero.ui.page.live.utils

import androidx.lifecycle.LifecycleEventObserver

/**
 * What the room session asks of a song's web page manager, besides the callbacks: the page view,
 * the page's own clock and stopping its audio. It follows the room screen's lifecycle.
 */
interface LiveListener : LifecycleEventObserver {
    /** The view the room shows the page in. */
    val commandDispatcher: LiveSongPageView

    /** The page's time in seconds when it asked for time sync, else null (use the player's). */
    fun getCurrentTime(): Float?

    fun stopAudio()
}
