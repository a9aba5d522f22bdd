/*
 * A lifecycle-aware playback source that exposes its render surface and a current time, which may
 * be null.
 */
package com.app.hero.ui.page.live.utils

import androidx.lifecycle.LifecycleEventObserver

interface PlaybackSource : LifecycleEventObserver {
    val currentTime: Float?
    val surface: PlayerSurface
}
