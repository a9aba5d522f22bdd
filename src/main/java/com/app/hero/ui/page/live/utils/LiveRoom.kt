/*
 * Declares everything a live room offers the UI, merging lifecycle observation with LiveActions,
 * LiveStateController, ViewerCountSource, SongEventSource, BgmController, LivePlaybackController
 * and PlayerControls. On top of those it adds the song queue, room info and state, chat, audience
 * and priority lists, gifts, users, volumes and session control. Many values are exposed as
 * StateFlows, which always hold a current value, and others as SharedFlows or Flows. Changes go
 * through plain or suspend calls.
 */
package com.app.hero.ui.page.live.utils

import androidx.lifecycle.LifecycleEventObserver
import androidx.paging.PagingData
import com.app.hero.model.ChatMessage
import com.app.hero.model.Live
import com.app.hero.model.LiveResource
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.TargetUser
import com.app.hero.ui.page.live.LiveConfig
import com.app.hero.ui.page.live.LivePageInfo
import com.app.hero.ui.page.live.LiveRoomExtra
import com.app.hero.ui.page.live.RoomDetail
import com.app.hero.ui.page.live.UserState
import com.app.hero.ui.page.live.audience.AudienceEntry
import com.app.hero.model.GiftInfo
import gift.GiftResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import paging.PageData
import entity.RoomContext

/**
 * As a LifecycleEventObserver, an implementation can be added to a Lifecycle and receives its
 * events through onStateChanged.
 */
interface LiveRoom : LiveActions, LifecycleEventObserver,LiveStateController,ViewerCountSource,
    SongEventSource,BgmController,LivePlaybackController,PlayerControls{

    /**
     * [Live] 的状态流。
     */
    fun observeLive(): StateFlow<Live>

    fun setSongIds(list: List<String>)

    suspend fun addSong(target: LiveSong)

    fun applyResult(result: UiState)

    fun sendText(text: String)

    /**
     * Five users unless a different limit is passed.
     */
    fun userList(limit:Int = 5)
    : Flow<List<LiveUser>>
    fun observeStatus(): SharedFlow<SongInfoSource>
    fun observeInfo(): StateFlow<LivePageInfo>

    suspend fun updateRoomInfo(info: LivePageInfo)

    fun setHdEnabled(hd: Boolean)
    /**
     * Nullable, so callers must handle an iid with no matching song.
     */
    fun findSong(iid: Long): LiveSong?
    fun observeTotal(): Flow<Int>
    suspend fun fetchToken():String
    fun configure(cfg: LiveConfig)
    fun observeQueueSize(): Flow<Int>

    fun dismissItem(iid: Long)

    fun observeSongs(): Flow<List<LiveSong>>

    fun observeIndex(iid: Long): Flow<Int>
    suspend fun checkFollowed(userId: Long): Boolean

    /**
     * Errors arrive as a SharedFlow, so a collector sees only what is emitted while it collects
     * unless the implementation replays.
     */
    fun observeErrors(): SharedFlow<Throwable>

    /**
     * Also nullable, and keyed by the user ID as a String rather than a Long.
     */
    fun findSongByUser(userId: String): LiveSong?

    val currentSong: StateFlow<LiveCurrentSong?>

    /** Commands for the page (sound resources, web commands). */
    fun roomEvents(): SharedFlow<JsCommand>

    /** One-shot page events: RetryEvent, ExitEvent, RefreshEvent, CloseEvent (also RoomController's). */
    fun observeEvents(): Flow<PageEvent>

    fun audienceList(
        scope: CoroutineScope,
    ): Flow<PageData<AudienceEntry>>

    fun audienceCount(): Flow<Int>

    suspend fun fetchUser(id: Long): LiveUser

    fun setResource(resource: LiveResource)

    fun selectItem(iid: Long)

    /**
     * Descending unless asc is true.
     */
    fun priorityList(iid: Long, asc: Boolean = false): Flow<PageData<LiveUser>>

    fun moveItem(iid: Long, index: Long)

    fun bindUser(scope: CoroutineScope, userId: Long)

    /**
     * Suspends; the GiftResult is supplied by the caller rather than returned.
     */
    suspend fun sendGift(target: TargetUser, giftInfo: GiftInfo, count: Int, result: GiftResult)

    fun refresh()

    suspend fun updateUser(id: Long, data: RoomContext): LiveUser

    fun reset()

    fun reload()

    fun session(): LiveSession

    /** Play position in seconds; precise reads the player clock instead of the last callback. */
    fun getPosition(precise: Boolean = false): Float

    fun getDuration(): Float

    fun updateSong(info: SongLive)

    suspend fun queryItem(id: Long): Boolean

    val roomState: StateFlow<RoomState>

    fun updateRoomState(state: RoomState)

    fun selectUser(userId: Long)

    /**
     * Called with no argument, the release is not forced.
     */
    fun release(force: Boolean = false)

    fun isActive(): Boolean

    /** Leaves the room: emits PageEvent.CloseEvent and releases the session. */
    fun exit()

    /** The specify-sing countdown store (state + dispatch). */
    val player: LiveStateStore

    /**
     * A mutable property, so every implementation must provide a setter.
     */
    var isAsrActive: Boolean

    /** Entry state of the room: LoadStartEvent, LoadFinishEvent, ErrorEvent ... */
    fun roomAccessState(): StateFlow<PageEvent>

    fun chatMessages(): Flow<PagingData<ChatMessage>>

    fun playState(): StateFlow<Int>

    fun roomIdUpdates(): Flow<Int>

    suspend fun handleMessage(message: LiveMessage)

    suspend fun showStageAnim(animId: Int)

    /** Short texts the page shows one after another as toasts. */
    fun commandEvents(): Flow<String>

    suspend fun showRoomExtra(extra: LiveRoomExtra)

    suspend fun updateRoomDetail(detail: RoomDetail)

    suspend fun updateUserState(state: UserState)

    /** (Re)joins the room of observeInfo(). */
    fun reconnect()

    /** Joins room [roomId] (leaving the current one). */
    fun enterRoom(roomId: Int)

    suspend fun saveText(text: String)

    suspend fun requestSong(song: SongItem)

    /**
     * A null bgId is allowed, and apply defaults to false.
     */
    fun setBackground(bgId: String?, apply: Boolean = false)

    /**
     * Unlike VolumeControl, these volume accessors do not suspend, so they can be called outside a
     * coroutine.
     */
    fun setMusicVolume(volume: Float)

    fun getMusicVolume(): Float

    fun setMicVolume(volume: Float)

    fun getMicVolume(): Float


}
