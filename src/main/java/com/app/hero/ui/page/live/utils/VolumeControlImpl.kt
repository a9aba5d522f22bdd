package com.app.hero.ui.page.live.utils

import audio.AudioEngine

class VolumeControlImpl : VolumeControl {

    private val engine: AudioEngine by lazy { AudioEngine() }
    private val state: AudioEngine.VolumeState by lazy { engine.currentVolumes() }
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
}
