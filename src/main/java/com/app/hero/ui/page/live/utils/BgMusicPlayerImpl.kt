/*
 * Holds one room's background-music playlist in memory, stores its additions, replacements and
 * removals in BgMusicDao, and drives the SDK's player for it. The playlist starts empty; prepare()
 * fills it from the stored list or, when that is empty, from the server list, which it then
 * stores. Playback calls update a CompereState flow, while a separate position flow held inside
 * that state is refreshed once a second by a progress coroutine on the given scope. Tracks are
 * looked up by the string form of their int id.
 */
package com.app.hero.ui.page.live.utils

import bgmusic.BgMusicItem
import com.app.hero.ui.page.live.LiveRepository
import com.mir.okelive.OkeLive
import dao.BgMusicDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The host's background-music player of one room (made by CompereFactory): keeps the playlist
 * (BgMusicDao, filled from the server's compere music list when empty), plays through the SDK,
 * and publishes its [CompereState].
 */
internal class BgMusicPlayerImpl(
    private val roomId: Int,
    private val bgMusicDao: BgMusicDao,
    private val scope: CoroutineScope,
    private val liveSdk: OkeLive,
    private val repository: LiveRepository,
) : MicSeat {

    /**
     * Every access synchronizes on the list itself; step() works on a copy so it holds no lock
     * while starting playback.
     */
    private val playlist = mutableListOf<BgMusicItem>()
    private val position = MutableStateFlow(0)
    private val state = MutableStateFlow(CompereState(loopMode = LoopMode.List, bgmPosition = position.asStateFlow()))
    private var progressJob: Job? = null

    override val stateFlow: StateFlow<CompereState> get() = state.asStateFlow()

    override suspend fun prepare() {
        var items = bgMusicDao.list(roomId)
        if (items.isEmpty()) {
            items = repository.compereMusic(roomId)
            bgMusicDao.replace(roomId, items)
        }
        synchronized(playlist) {
            playlist.clear()
            playlist.addAll(items)
        }
    }

    override fun addItem(item: BgMusicItem) {
        synchronized(playlist) {
            // Adding an item that is already present moves it to the end instead of duplicating
            // it.
            playlist.removeAll { it.id == item.id }
            playlist.add(item)
        }
        bgMusicDao.insert(roomId, item)
    }

    override fun setPlaylist(list: List<BgMusicItem>) {
        synchronized(playlist) {
            playlist.clear()
            playlist.addAll(list)
        }
        bgMusicDao.replace(roomId, list)
    }

    private fun find(id: String): BgMusicItem? = synchronized(playlist) { playlist.firstOrNull { it.id.toString() == id } }

    override fun playBGM(id: String, force: Boolean) {
        val current = state.value
        // The same track again only restarts when forced.
        if (!force && current.isPlaying && current.bgmId == id) return
        // Unknown ids are ignored, so nothing plays until prepare() or a list call has put the
        // track in memory.
        val item = find(id) ?: return
        liveSdk.playBgMusic(id, item.url)
        position.value = 0
        state.update { it.copy(isPlaying = true, bgmId = id, bgmDuration = item.duration) }
        trackProgress()
    }

    override fun pause() {
        if (state.value.bgmId == null) return
        liveSdk.pauseBgMusic()
        state.update { it.copy(isPlaying = false) }
        progressJob?.cancel()
    }

    override suspend fun resume() {
        if (state.value.bgmId == null) return
        liveSdk.resumeBgMusic()
        state.update { it.copy(isPlaying = true) }
        trackProgress()
    }

    override fun stop() {
        liveSdk.stopBgMusic()
        progressJob?.cancel()
        position.value = 0
        state.update { it.copy(isPlaying = false, bgmId = null, bgmDuration = 0) }
    }

    override suspend fun next() = step(1)

    override suspend fun previous() = step(-1)

    private fun step(by: Int) {
        val items = synchronized(playlist) { playlist.toList() }
        if (items.isEmpty()) return
        val index = items.indexOfFirst { it.id.toString() == state.value.bgmId }
        val nextIndex = when (state.value.loopMode) {
            // Single replays the current track; with no current one (index -1) it takes the first.
            LoopMode.Single -> index.coerceAtLeast(0)
            LoopMode.Random -> items.indices.random()
            // floorMod wraps both ways: with 3 items, next from index 2 gives 0 and previous from
            // 0 gives 2; with no current track (-1), next gives 0 and previous gives floorMod(-2,
            // 3) = 1.
            LoopMode.List -> Math.floorMod(index + by, items.size)
        }
        playBGM(items[nextIndex].id.toString(), force = true)
    }

    override fun removeBgMusic(id: Int) {
        synchronized(playlist) { playlist.removeAll { it.id == id } }
        bgMusicDao.delete(roomId, id)
        if (state.value.bgmId == id.toString()) stop()
    }

    override suspend fun loadBgMusic(id: Int) {
        // A track not yet in memory triggers a reload from the store or server before playing; if
        // it is still absent, playBGM does nothing.
        if (find(id.toString()) == null) prepare()
        playBGM(id.toString(), force = true)
    }

    override fun stopBgMusic(id: String) {
        if (state.value.bgmId == id) stop()
    }

    override fun onBgMusicChangedEnd(aBgId: String) {
        // Only the end of the current track advances, so end callbacks for earlier tracks are
        // dropped.
        if (state.value.bgmId != aBgId) return
        scope.launch { next() }
    }

    /**
     * Non-numeric ids and unknown tracks both give an empty name.
     */
    override fun onGetBgMusicFileNameCallBack(aBgId: String): String = aBgId.toIntOrNull()?.let { getFileName(it) } ?: ""

    override fun getFileName(id: Int): String = find(id.toString())?.fileName ?: ""

    override fun release() {
        stop()
        synchronized(playlist) { playlist.clear() }
    }

    /** Follows the SDK's play position once a second while playing. */
    private fun trackProgress() {
        progressJob?.cancel()
        progressJob = scope.launch {
            while (isActive && state.value.isPlaying) {
                position.value = liveSdk.bgMusicPosition
                delay(1000)
            }
        }
    }
}
