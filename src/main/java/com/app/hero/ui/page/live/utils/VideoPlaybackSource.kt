package com.app.hero.ui.page.live.utils

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Plays a video song's picture in a [PlayerSurfaceView] (stand-in for the web video player): it
 * keeps the play clock from the start offset, pausing while the page is paused.
 */
class VideoPlaybackSource(
    context: Context,
    val videoId: String,
    startOffset: Float = 0f,
) : PlaybackSource {

    override val surface: PlayerSurface = PlayerSurfaceView(context)

    private var playedBeforeMs = (startOffset * 1000).toLong()
    private var resumedAtMs: Long? = SystemClock.elapsedRealtime()

    override val currentTime: Float?
        get() = synchronized(this) {
            val running = resumedAtMs?.let { SystemClock.elapsedRealtime() - it } ?: 0L
            (playedBeforeMs + running) / 1000f
        }

    fun pause() = synchronized(this) {
        resumedAtMs?.let { playedBeforeMs += SystemClock.elapsedRealtime() - it }
        resumedAtMs = null
    }

    fun resume() = synchronized(this) {
        if (resumedAtMs == null) resumedAtMs = SystemClock.elapsedRealtime()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_DESTROY -> pause()
            Lifecycle.Event.ON_RESUME -> resume()
            else -> Unit
        }
    }
}
