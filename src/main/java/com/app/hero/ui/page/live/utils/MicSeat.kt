/*
 * Declares a background-music player that exposes its state as a StateFlow of CompereState, along
 * with playlist setup, playback control and per-track load, stop and removal. Playback and
 * stopping take String ids, while loading, removal and getFileName take Int ids.
 */
package com.app.hero.ui.page.live.utils

import bgmusic.BgMusicItem
import kotlinx.coroutines.flow.StateFlow

interface MicSeat {

    val stateFlow: StateFlow<CompereState>
    // 生命周期
    /** 释放资源 */
    fun release()
    /** 停止播放 */
    fun stop()
    fun pause()
    /**
     * prepare, next, previous, resume and loadBgMusic suspend and must be called from a coroutine.
     */
    suspend fun prepare()

    fun addItem(item: BgMusicItem)
    fun setPlaylist(list: List<BgMusicItem>)

    // 音频控制
    /** 播放指定 id 的背景音乐 */
    fun playBGM(id: String, force: Boolean = false)
    /** 播放下一首 */
    suspend fun next()
    /** 播放上一首 */
    suspend fun previous()
    /** 恢复播放 */
    suspend fun resume()


    ///////音频相关
    /** 删除音频 */
    fun removeBgMusic(id: Int)
    /** 加载音频 */
    suspend fun loadBgMusic(id: Int)
    /** 停止音频 */
    fun stopBgMusic(id: String)
    /**音频播放状态改变 */
    fun onBgMusicChangedEnd(aBgId: String)
    /**获取音频文件名 */
    fun onGetBgMusicFileNameCallBack(aBgId: String) :String
    fun getFileName(id:Int):String
}
