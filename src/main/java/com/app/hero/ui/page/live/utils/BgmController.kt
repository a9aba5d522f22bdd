package com.app.hero.ui.page.live.utils

import bgm.BgmTrack
import kotlinx.coroutines.flow.StateFlow

interface BgmController {
    // initialize or compute initial queue
    fun resetQueue()

    // return current playable queue state
    val songQueue: StateFlow<CompereState>

    // skip current song (go next)
    suspend fun skipSong()

    // pause current playing song
    suspend fun pauseSong()

    // restart current song
    suspend fun restartSong()

    //删除列表中的歌曲
    suspend fun removeSongById(id: Int)

    // add a new song to queue
    fun addSong(item: BgmTrack)

    // remove a song by id
    fun removeSong(id: String)

    // replace whole queue
    fun replaceQueue(list: List<BgmTrack>)

    // clear queue
    fun clearQueue()

    //播放指定id的歌曲
    fun comperePlayBGM(id: String, force: Boolean = false)

    //直接播放下一首
    suspend fun playNext()
    }
