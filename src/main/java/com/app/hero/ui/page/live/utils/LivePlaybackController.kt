package com.app.hero.ui.page.live.utils

import com.app.hero.model.SongItem

interface LivePlaybackController {
    /**
     * Starts playback with this audio format. The total duration and both fade lengths are all
     * given here, at the start.
     */
    fun startPlayback(sampleRate: Int, channelCount: Int, duration: Float, fadeInDur: Float, fadeOutDur: Float)

    // Suspends until the player is ready and returns its callbacks instance.
    suspend fun awaitPlayerReady(): LiveSdkCallbacks

    fun fadeOutSong(fadeOutDur: Float)

    fun showLyric(text: String)

    // Send multi-target lyrics message. params: text, userIds, syncTime
    fun sendLyrics(text: String, userIds: List<Long>, syncTime: Boolean)

    fun showSong(aiqa: LiveSongPageView, song: SongItem)
}
