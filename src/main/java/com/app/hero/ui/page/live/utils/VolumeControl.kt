/*
 * Gets and sets an overall volume plus separate music and voice levels; only the overall pair does
 * not suspend.
 */
package com.app.hero.ui.page.live.utils

interface VolumeControl {
    fun setVolume(volume: Float)

    suspend fun setMusicVolume(volume: Float)

    suspend fun getMusicVolume(): Float

    suspend fun getVoiceVolume(): Float

    suspend fun setVoiceVolume(volume: Float)

    fun getVolume(): Float
}
