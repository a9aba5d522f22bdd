/*
 * Keeps all levels in one AudioEngine.VolumeState, read lazily from the engine the first time any
 * level is touched. Every getter and setter works only on that object. The engine sees the changes
 * only when commit or release passes the state to applyVolumes.
 */
package com.app.hero.ui.page.live.utils

import audio.AudioEngine

class VolumeControlImpl : VolumeControl {

    private val engine: AudioEngine by lazy { AudioEngine() }
    /**
     * Kept as a Lazy object, not only a delegate, so release can ask whether the state was ever
     * created.
     */
    private val stateDelegate = lazy { engine.currentVolumes() }
    private val state: AudioEngine.VolumeState by stateDelegate
    override fun getVolume(): Float{
        return state.volume
    }

    override suspend fun setMusicVolume(volume: Float) {
        state.musicVolume = volume
    }

    override suspend fun getMusicVolume(): Float {
        return state.musicVolume
    }

    override suspend fun getVoiceVolume(): Float {
        return state.voiceVolume
    }

    override suspend fun setVoiceVolume(volume: Float) {
        state.voiceVolume = volume
    }

    override fun setVolume(volume: Float) {
        state.volume = volume
    }

    suspend fun commit() {
        engine.applyVolumes(state)
    }

    /** Puts the levels changed here in force; called when the owner is done with the controls. */
    fun release() {
        // If no level was ever read or set, the state does not exist and the engine is left alone.
        if (stateDelegate.isInitialized()) engine.applyVolumes(state)
    }
}
