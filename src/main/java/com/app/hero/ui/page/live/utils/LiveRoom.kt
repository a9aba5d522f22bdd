package com.app.hero.ui.page.live.utils

import androidx.lifecycle.r_2
import com.app.hero.model.Live
import com.app.hero.model.LiveResource
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.SongLive
import com.app.hero.model.TargetUser
import com.app.hero.ui.page.live.LiveConfig
import com.app.hero.ui.page.live.LivePageInfo
import com.app.hero.ui.page.live.audience.AudienceEntry
import gift.GiftInfo
import gift.GiftResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import paging.PageData
import room.RoomContext

interface LiveRoom : LiveActions, r_2,LiveStateController,ViewerCountSource,PlayerControl,
    SongEventSource,BgmController,LivePlaybackController,PlayerControls{

    /**
     * [Live] 的状态流。
     */
    fun observeLive(): StateFlow<Live>

    fun setSongIds(list: List<String>)

    suspend fun addSong(target: LiveSong)

    fun applyResult(result: UiState)

    suspend fun sendMessage(text: String)

    fun userPreview(limit:Int = 5)
    : Flow<List<LiveUser>>
    fun observeStatus(): SharedFlow<SongInfoSource>
    fun observeInfo(): StateFlow<LivePageInfo>

    fun setHdEnabled(hd: Boolean)
    fun findSong(iid: Long): LiveSong?
    fun observeTotal(): Flow<Int>
    suspend fun fetchToken():String
    fun configure(cfg: LiveConfig)
    fun observeQueueSize(): Flow<Int>

    fun dismissItem(iid: Long)

    fun observeSongs(): Flow<List<LiveSong>>

    fun observeIndex(iid: Long): Flow<Int>
    fun observeFollowed(userId: String): Flow<Boolean>

    fun observeErrors(): SharedFlow<Throwable>

    fun findSongByUser(userId: String): LiveSong?

    fun observeCurrentSong(): StateFlow<LiveCurrentSong?>

    fun observeEvents(): SharedFlow<JsCommand>

    fun observeAudience(
        scope: CoroutineScope,
    ): Flow<PageData<AudienceEntry>>

    fun observeCount(): Flow<Int>

    suspend fun fetchUser(id: Long): LiveUser

    fun setResource(resource: LiveResource)

    fun selectItem(iid: Long)

    fun priorityList(iid: Long, asc: Boolean = false): Flow<PageData<LiveUser>>

    fun moveItem(iid: Long, index: Long)

    fun bindUser(scope: CoroutineScope, userId: Long)

    suspend fun sendGift(target: TargetUser, giftInfo: GiftInfo, count: Int, result: GiftResult)

    fun refresh()

    suspend fun updateUser(id: Long, data: RoomContext): LiveUser

    fun reset()

    fun reload()

    fun session(): LiveSession

    fun position(p0: Boolean = false): Float

    val duration: Float

    val position: Float

    fun clear()

    fun setSongInfo(info: SongLive)

    suspend fun queryItem(id: Long): Boolean

    fun setPageInfo(info: LivePageInfo)

    fun observeRoomState(): StateFlow<RoomState>

    fun selectUser(userId: Long)

    fun release(force: Boolean = false)


}
