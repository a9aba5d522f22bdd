/*
 * Plays short live-room sound effects through a lazily created SoundPool with five streams.
 * playResource downloads a resource through the ResourceLoader base, loads it into the pool once
 * per cache key, and waits for the load-complete event that setLoadListener forwards into a shared
 * flow. It then plays the sound at a volume chosen by the resource kind. Volume reads and writes
 * go to a VolumeControlImpl, and each setter commits right after the change. If setLoadListener is
 * never called, no event arrives, so every new load times out and is unloaded.
 */
package com.app.hero.ui.page.live.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.app.hero.model.LiveResource
import com.app.hero.model.RemoteResource
import com.app.hero.model.ResourceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import resource.ResourceLoader

class SoundEffectPlayer : ResourceLoader(), VolumeControl {

    private val volumeControl = VolumeControlImpl()

    override fun getVolume(): Float = volumeControl.getVolume()

    override fun setVolume(volume: Float) = volumeControl.setVolume(volume)

    override suspend fun getMusicVolume(): Float = volumeControl.getMusicVolume()

    override suspend fun getVoiceVolume(): Float = volumeControl.getVoiceVolume()

    override suspend fun setMusicVolume(volume: Float) {
        volumeControl.setMusicVolume(volume)
        volumeControl.commit()
    }

    override suspend fun setVoiceVolume(volume: Float) {
        volumeControl.setVoiceVolume(volume)
        volumeControl.commit()
    }

    /** Frees the sound pool and the loaded sounds; call once, when the owner is done with the player. */
    fun release() {
        // Checking the delegate first avoids creating a pool only to release it.
        if (soundPoolDelegate.isInitialized()) {
            unloadAll()
            soundPool.release()
        }
        volumeControl.release()
    }

    /**
     * Maps a resource cache key to the sample id the pool returned, so each resource is downloaded
     * and loaded once until unloadAll clears the map.
     */
    private val loadedIds: MutableMap<String, Int> by lazy { mutableMapOf() }

    fun unloadAll() {
        for (id in loadedIds.values) {
            soundPool.unload(id)
        }
        loadedIds.clear()
    }

    /**
     * Five streams let up to five effects overlap; the pool is built on first use.
     */
    private val soundPoolDelegate = lazy { createSoundPool(5) }
    private val soundPool: SoundPool by soundPoolDelegate

    /**
     * Carries the ids of samples that finished loading, from the pool listener to the loaders
     * waiting on them.
     */
    private val events: MutableSharedFlow<Int> by lazy { MutableSharedFlow() }

    /**
     * Only status 0 (success) is forwarded, so a failed load sends no event and its loader waits
     * out the timeout.
     */
    fun setLoadListener(scope: CoroutineScope) = soundPool.setOnLoadCompleteListener { _, sampleId, status ->
        if (status == 0) {
            scope.launch {
                events.emit(sampleId)
            }
        }
    }

    // Loads the sound into the pool and waits up to two seconds for the load-complete event.
    private suspend fun loadResourceId(item: LiveResource): Int? {
        if (item !is RemoteResource) return null
        var id = loadedIds[item.cacheKey]
        if (id != null) return id
        val path = downloadResource(item, ResourceType.Audio) ?: return null
        val loadId = soundPool.load(path, 1)
        // SoundPool.load returns 0 when it cannot start the load.
        if (loadId == 0) return null
        id = withTimeoutOrNull(2000) {
            events.filter { it == loadId }.first()
        }
        // On timeout the sample is unloaded and left out of the cache, so the next call downloads
        // and loads it again.
        if (id == null) {
            soundPool.unload(loadId)
        } else {
            loadedIds[item.cacheKey] = id
        }
        return id
    }

    /**
     * Gift sounds use the voice volume, lucky bubbles use the music volume, and every other
     * resource plays at 1.0.
     */
    private suspend fun resolveVolume(resource: LiveResource): Float = when (resource) {
        is GiftSoundResource -> {
            when (resource.type) {
                GiftType.Gift -> getVoiceVolume()
                GiftType.LuckyBubble -> getMusicVolume()
            }
        }
        else -> 1.0f
    }

    suspend fun playResource(resource: LiveResource?) {
        if (resource == null) return
        val id = loadResourceId(resource)
        if (id != null) {
            val vol = resolveVolume(resource)
            soundPool.play(id, vol)
        }
    }

    companion object {

        fun createSoundPool(maxStreams: Int = 1, playOnLoad: Boolean = false): SoundPool {
            // API 21 and up use the builder with music attributes; older devices use the
            // deprecated constructor with srcQuality 0.
            val soundPool = if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                val builder = SoundPool.Builder()
                builder.setMaxStreams(maxStreams)
                val audioAttributes = AudioAttributes.Builder()
                audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                audioAttributes.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                builder.setAudioAttributes(audioAttributes.build())
                builder.build()
            } else {
                @Suppress("DEPRECATION")
                SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
            }
            if (playOnLoad) {
                soundPool.setOnLoadCompleteListener(::onLoadCompleteHandler)
            }
            return soundPool
        }

        private fun onLoadCompleteHandler(soundPool: SoundPool, sampleId: Int, loadStatus: Int) {
            if (loadStatus == 0) {
                soundPool.play(sampleId)
            }
        }

        /**
         * Uses the same volume on both channels, priority 0, no loop (0) and normal rate 1.0, and
         * returns the stream id, which is 0 on failure.
         */
        fun SoundPool.play(soundID: Int, volume: Float = 1.0f): Int = play(
            soundID,
            volume,
            volume,
            0, 0,
            1.0f
        )
    }

}
