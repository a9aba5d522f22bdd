/*
 * Runs the live room page. On creation it reads a room id from saved state, loads that room,
 * checks the entry gates (policy, password, VIP, payment) and publishes the result as a PageEvent.
 * It also starts long-running collectors over the LiveRoom's events, current song and command
 * messages. submitIntent routes UI intents to private handlers, most of which launch a coroutine
 * and call LiveRoom or LiveRepository. The view reads UiState, built from LiveRoom flows plus
 * local position, duration and toast flows, and getUiState, which merges LiveRoom's access state
 * with the local gate result. Type 2 sound commands lock a shared Mutex, which the ReleaseLock
 * intent unlocks.
 */
package com.app.hero.ui.page.live

import analytics.Analytics
import analytics.AnalyticsManager
import analytics.param
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.model.GiftInfo
import com.app.hero.model.MicRole
import com.app.hero.model.RoomMode
import com.app.hero.model.SeatMode
import com.app.hero.model.SongItem
import com.app.hero.model.TipMessage
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.LiveRoom
import com.app.hero.ui.page.live.utils.LiveSoundResource
import com.app.hero.ui.page.live.utils.PageEvent
import config.RuntimeConfig
import dao.LiveDao
import dialog.DialogConfig
import ext.isOnMic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import logging.AppLog
import mvi.MviViewModel
import prefs.AppPreferences
import settings.RoomSettings

/**
 * 直播间页面 ViewModel
 */
class LiveViewModel(
    private val okeLive: LiveRoom,
    private val repository: LiveRepository,
    private val logManager: AnalyticsManager,
    savedStateHandle: SavedStateHandle,
    private val liveDao: LiveDao
) : MviViewModel<UiState, LiveEvents, LiveEffect>(), LifecycleEventObserver {

    /** 待显示的消息列表（延迟初始化） */
    private val pendingMessages by lazy { mutableListOf<String>() }
    
    /**
     * Coroutine showing the stage animation for the current song. The old one is cancelled before
     * a new one is stored, and CancelJob also cancels it.
     */
    private var job: Job? = null
    
    // 消息事件流
    private val messageState = MutableStateFlow<LiveToast?>(null)
    
    // 播放位置
    private val positionState = MutableStateFlow(0f)
    
    // 时长
    private val durationState = MutableStateFlow(0f)
    
    // 进房校验状态
    private val accessState = MutableStateFlow<PageEvent>(PageEvent.LoadFinishEvent)
    
    // 互斥锁
    private val mutex = Mutex()
    
    // 合并房间状态与进房校验状态
    private val uiState: StateFlow<PageEvent> = merge(okeLive.roomAccessState(), accessState).stateInViewModel(
        initialValue = PageEvent.LoadFinishEvent
    )
    
    /** 页面 UI 状态流 */
    private val viewState = MutableStateFlow(
        UiState(
            roomIdFlow = roomIdFlow,
            audienceCountFlow = okeLive.audienceCount(),
            audienceFlow = audienceFlow,
            chatFlow = okeLive.chatMessages(),
            roomEventFlow = okeLive.roomEvents(),
            userListFlow = userListFlow,
            positionFlow = positionState.asStateFlow(),
            durationFlow = durationState.asStateFlow(),
            messageFlow = messageState.asStateFlow(),
            playStateFlow = okeLive.playState().map { it > 0 }.distinctUntilChanged(),
            commandFlow = roomCommandFlow()
        )
    )
    
    // ==================== 便捷访问器 ====================
    
    /** 房间 ID 流 */
    private val roomIdFlow get() = okeLive.roomIdUpdates()
        .stateInViewModel(initialValue = 0)
    
    /** 在线用户列表流 */
    private val userListFlow get() = okeLive.userList()
        .stateInViewModel(initialValue = emptyList())
    
    /** 观众列表流 */
    private val audienceFlow get() = okeLive.audienceList(viewModelScope)
    
    /** 当前房间ID */
    private val currentRoomId get() = currentRoomInfo.roomId
    
    /** 当前房间信息 */
    private val currentRoomInfo get() = roomInfoFlow.value
    
    /** 房间信息流 */
    val roomInfoFlow: StateFlow<LivePageInfo> get() = okeLive.observeInfo()
    
    /**
     * 合并房间命令流：类型 2 尝试加锁，类型 2 且子类型 3 时等待锁
     */
    private fun roomCommandFlow(): Flow<LiveSoundResource> {
        // Both branches below filter this one flow, so collecting the merged flow collects
        // roomEvents twice, once per branch.
        val commands = okeLive.roomEvents().filterIsInstance<LiveSoundResource>()
        // A type 2 command whose subtype is not 3 only tries the lock and never suspends. A type 2
        // command with subtype 3 suspends in lock() until ReleaseLock unlocks the mutex, which
        // holds back later items from that branch. For example, type=2/subType=1 calls tryLock,
        // and type=2/subType=3 calls lock.
        return merge(
            commands.filter { isRoomTypeTwo(it) && !isRoomTypeThree(it) }.onEach {
                mutex.tryLock()
            },
            commands.filter { isRoomTypeThree(it) }.onEach {
                mutex.lock()
            }
        )
    }
    
    /**
     * 保存房间设置到房间信息和本地数据库
     */
    private fun saveRoomSettings(settings: RoomSettings) {
        safeLaunch {
            // Null text settings become empty strings and booleans become 1 or 0. themeUrl and
            // themePreviewUrl pass through unchanged.
            okeLive.updateRoomInfo(
                currentRoomInfo.copy(
                    roomName = settings.name ?: "",
                    notice = settings.notice ?: "",
                    privateFlag = if (settings.isPrivate) 1 else 0,
                    roomPassword = settings.password ?: "",
                    allowMic = if (settings.allowMic) 1 else 0,
                    coverUrl = settings.coverUrl ?: "",
                    backgroundUrl = settings.backgroundUrl ?: "",
                    themeUrl = settings.themeUrl,
                    themePreviewUrl = settings.themePreviewUrl,
                    roomMode = RoomMode.fromValue(settings.mode),
                    seatMode = SeatMode.fromValue(settings.seatMode),
                    showGiftEffect = if (settings.showGiftEffect) 1 else 0
                )
            )
            // currentRoomInfo is read again here from roomInfoFlow, not from the copy built above.
            liveDao.upsert(LiveRoomMapper.toEntity(currentRoomInfo))
        }
    }
    
    /**
     * 处理消息相关的 Intent
     */
    private fun handleMessageIntent(intent: LiveEvents.HandleMessage) {
        safeLaunch {
            okeLive.handleMessage(intent.message)
        }
    }
    
    /**
     * 持续收集房间事件
     */
    private fun collectRoomEvents() {
        safeLaunch {
            okeLive.roomEvents().collect {
                // Any room event, of any type, triggers a progress sync. Each sync launches its
                // own background coroutine.
                syncPlayerProgress()
            }
        }
    }
    
    /**
     * 收集当前歌曲变化
     */
    private fun collectRoomStatus() {
        safeLaunch {
            // Keyed on songId, so only a change of song restarts the animation. Repeated updates
            // for the same song are ignored.
            okeLive.currentSong
                .distinctUntilChangedBy { it?.songId }
                .collect { song ->
                    job?.cancel()
                    // The animation runs as a child of this collector. A null song leaves no job
                    // running.
                    job = if (song != null) {
                        launch { okeLive.showStageAnim(preferredStageBgAnimId(song)) }
                    } else {
                        null
                    }
                }
        }
    }
    
    /**
     * 收集命令消息并加入待显示列表
     */
    private fun collectCommands() {
        safeLaunch {
            okeLive.commandEvents().collect { message ->
                synchronized(pendingMessages) {
                    // The list is locked because showNextMessage removes items from other
                    // coroutines, including background ones.
                    pendingMessages.add(message)
                }
                showNextMessage()
            }
        }
    }
    
    /**
     * 等待进房完成，按配置延迟后加载房间附加信息
     */
    private fun loadRoomExtra() {
        safeLaunch {
            // Suspends until the current song's on-mic state equals onMic. A null song counts as
            // not on mic.
            suspend fun awaitOnMicState(live: LiveRoom, onMic: Boolean): LiveCurrentSong? =
                live.currentSong.first { (it != null && it.isOnMic()) == onMic }

            fun isCurrentSongOnMic(live: LiveRoom): Boolean {
                val song = live.currentSong.value
                return song != null && song.isOnMic()
            }

            // Waits for LiveRoom's first LoadFinishEvent before marking the page as entered.
            okeLive.roomAccessState().filter { it is PageEvent.LoadFinishEvent }.first()
            mutableState.update { it.copy(isEntered = true) }
            // A delay of zero or less skips loading the extra entirely; it does not load it at
            // once.
            if (currentRoomInfo.delaySeconds <= 0) return@safeLaunch
            // For example, delaySeconds = 3 waits 3000 ms before the request.
            delay(currentRoomInfo.delaySeconds * 1000L)
            repository.roomExtra(currentRoomId, userId).collectResult(
                errorMessage = null,
                onSuccess = { extra ->
                    if (isCurrentSongOnMic(okeLive)) {
                        // If a song is on the mic when the extra arrives, the extra is held until
                        // the song leaves the mic.
                        awaitOnMicState(okeLive, false)
                    }
                    launch { okeLive.showRoomExtra(extra) }
                }
            )
        }
    }
    
    /**
     * 收集房间命令事件
     */
    private fun collectRoomCommands() {
        safeLaunch {
            okeLive.roomEvents()
                .filterIsInstance<LiveSoundResource>()
                .collect { command ->
                    if (isRoomTypeThree(command)) {
                        // Subtype 3 commands also advance the toast queue, on top of the mutex
                        // handling in roomCommandFlow.
                        showNextMessage()
                    }
                }
        }
    }
    
    /**
     * 加载房间详情
     */
    private fun loadRoomDetail() {
        backgroundLaunch {
            repository.roomDetail(userId, currentRoomId).collectResult(
                onError = { handleError(it, true) },
                onSuccess = { okeLive.updateRoomDetail(it) }
            )
        }
    }
    
    /**
     * 加载用户状态
     */
    private fun loadUserState() {
        backgroundLaunch {
            repository.userState(userId).collectResult(
                errorMessage = null,
                onError = { handleError(it, false) },
                onSuccess = { okeLive.updateUserState(it) }
            )
        }
    }
    
    /**
     * 加载直播配置（后台线程）
     */
    private fun loadLiveConfig() {
        backgroundLaunch(Dispatchers.IO) {
            // RuntimeConfig is updated before LiveRoom is configured with the same config.
            repository.liveConfig().let { RuntimeConfig.update(it); okeLive.configure(it) }
        }
    }
    
    /**
     * 本地等级配置版本与房间不一致时强制刷新等级配置
     */
    private fun observeLevelVersion(level: Int) {
        safeLaunch {
            // The default of -1 means that, with no stored version, any non-negative room level
            // forces a refresh.
            val localVersion: Int = AppPreferences.get("key_int_level_json_version", -1)
            // For example, stored 3 and room 4 sends force=true. On success 4 is stored, so the
            // next call sends false.
            repository.levelConfig(userId, localVersion != level).collectResult(
                errorMessage = null,
                onSuccess = { AppPreferences.put("key_int_level_json_version", level) }
            )
        }
    }
    
    /**
     * 显示退出对话框
     */
    private fun showExitDialog(onConfirm: () -> Unit) {
        safeLaunch {
            showDialog(
                DialogConfig(
                    R.string.dia_warm_prompt,
                    R.string.live_exit_room_alert_1,
                    R.string.dia_cancel_str,
                    R.string.dia_ok_str,
                    onConfirm = onConfirm
                )
            )
        }
    }
    
    /**
     * 同意房间协议后重新检查进入权限并上报
     */
    private fun onPolicyAgreed() {
        // The gates are re-checked before the agreement request is sent, so the page does not wait
        // for the server reply. Closing the web dialog also comes here.
        updateAccessState(policyAgreed = true)
        safeLaunch {
            repository.agreePolicy(userId, currentRoomInfo.policyId).collectRequest()
        }
    }
    
    /**
     * 跳过协议和密码校验后重新检查进入权限
     */
    private fun refreshForced() {
        // Policy and password count as passed. The VIP rejection and the payment check still
        // apply.
        updateAccessState(policyAgreed = true, passwordVerified = true)
    }
    
    /**
     * 付费房间：支付入场费，成功后才放行；失败时提示并重新显示付费对话框
     */
    private fun payForRoom() {
        safeLaunch {
            repository.payRoom(userId, currentRoomId).collectResult(
                onError = {
                    handleError(it, true)
                    refreshForced()
                },
                onSuccess = { updateAccessState(policyAgreed = true, passwordVerified = true, paid = true) }
            )
        }
    }
    
    /**
     * 房间 ID 变更
     */
    private fun onRoomIdChanged(roomId: Int) {
        // A different id loads that room. The same id only reconnects, which is what refreshAll
        // always triggers, because it passes currentRoomId.
        if (roomId != currentRoomId) {
            loadRoomInfo(roomId)
        } else {
            okeLive.reconnect()
        }
    }
    
    /**
     * 处理房间信息
     */
    private fun handleRoomInfo(live: LivePageInfo) {
        if (!live.hasPendingUsers) return
        
        val count = live.pendingUserCount
        if (count > 0) {
            backgroundLaunch {
                // Runs in one coroutine, so each call can add a 750 ms wait before the next.
                repeat(count) { showNextMessage() }
            }
        }
    }
    
    /**
     * 刷新所有状态
     */
    private fun refreshAll() {
        // Order: pending-user toasts, level config, user state, reconnect, then room detail.
        handleRoomInfo(currentRoomInfo)
        observeLevelVersion(currentRoomInfo.levelJsonVersion)
        loadUserState()
        onRoomIdChanged(currentRoomId)
        loadRoomDetail()
    }
    
    /**
     * 取消任务
     */
    private fun cancelJob() {
        job?.cancel()
        job = null
    }
    
    /**
     * 根据房间信息检查进入权限，全部通过时刷新房间
     */
    internal fun updateAccessState(
        info: LivePageInfo = roomInfoFlow.value,
        policyAgreed: Boolean = false,
        passwordVerified: Boolean = false,
        paid: Boolean = false
    ) {
        val event = run {
            // Gates are checked in order: policy, password (the owner is exempt), VIP rejection,
            // payment. For example, a paid room with policyAgreed and passwordVerified true but
            // paid false gives PayEvent.
            if (info.needsPolicyAgreement && !policyAgreed) {
                PageEvent.VersionEvent(info.policyContent, info.policyId)
            } else if (info.hasPassword && !passwordVerified && !info.isOwner(userId)) {
                PageEvent.PasswordEvent(info.accessPassword)
            } else if (info.isVipOnly) {
                // A VIP-only room is rejected whatever flags are passed.
                PageEvent.RejectEvent(TipMessage(text = getString(R.string.cant_into_vip_room)))
            } else {
                if (!info.isPaidRoom || paid) {
                    // Every gate passed: the room is joined (LoadStartEvent shows "connecting").
                    accessState.value = PageEvent.LoadStartEvent
                    // refreshAll runs only here and for the Refresh intent.
                    refreshAll()
                    return
                }
                PageEvent.PayEvent(info)
            }
        }
        accessState.value = event
    }
    
    /**
     * 保存本地文本
     */
    private fun saveLocalText(text: String) {
        safeLaunch {
            okeLive.saveText(text)
        }
    }
    
    /**
     * 记录分享事件
     */
    private fun logShareEvent() {
        // Nothing is logged for a room that is not shareable.
        if (currentRoomInfo.isShareable) {
            logManager.logEvent(Analytics.Event.ShareRoom) {
                param(Analytics.Param.ROOM_ID, currentRoomId)
            }
        }
    }
    
    /**
     * 清除房间信息中的提示
     */
    private fun clearRoomInfo() {
        safeLaunch {
            okeLive.updateRoomInfo(currentRoomInfo.copy(pendingTip = null))
        }
    }
    
    /**
     * 重置状态
     */
    private fun resetState() {
        safeLaunch {
            runRequest { okeLive.reconnect() }
        }
    }
    
    /**
     * 请求歌曲
     */
    private fun requestSong(song: SongItem) {
        safeLaunch {
            okeLive.requestSong(song)
        }
    }
    
    /**
     * 发送文本
     */
    private fun sendText(text: String) {
        // Called directly, without launching a coroutine.
        okeLive.sendText(text)
    }
    
    /**
     * 清除页面对话框状态
     */
    private fun onRechargeSuccess() {
        safeLaunch {
            mutableState.update { it.copy(dialogState = null) }
        }
    }
    
    /**
     * 同步播放进度
     */
    private fun syncPlayerProgress() {
        backgroundLaunch {
            // Position and duration are read and published one after the other, not together.
            positionState.update { okeLive.getPosition() }
            durationState.update { okeLive.getDuration() }
        }
    }
    
    /**
     * 删除用户
     */
    private fun removeUser(uid: Long) {
        okeLive.removeUser(uid)
    }
    
    /**
     * 释放互斥锁
     */
    private fun releaseMutexLock() {
        backgroundLaunch(Dispatchers.Default) {
            try {
                // Checking isLocked first avoids unlocking a free Mutex, which throws
                // IllegalStateException. The catch covers the mutex being unlocked between the
                // check and the call.
                if (mutex.isLocked) {
                    mutex.unlock()
                }
            } catch (e: Exception) {
                AppLog.error(e, "runBoolean runBoolean")
            }
        }
    }
    
    /**
     * 延迟后发送礼物效果
     */
    private fun showGift(gift: GiftInfo) {
        safeLaunch {
            // The gift effect is sent 500 ms after the intent.
            delay(500)
            sendEffect(LiveEffect.ShowGift(gift))
        }
    }
    
    /**
     * 取出下一条待显示消息；已有消息时先清空并等待 750 毫秒
     */
    private suspend fun showNextMessage() {
        // Takes the queue head under the same lock used by collectCommands.
        val message = synchronized(pendingMessages) {
            pendingMessages.removeFirstOrNull()
        }
        // A null or empty message clears the toast. If a toast is showing, the inner update sets
        // null and the code waits 750 ms. The outer compare-and-set then sees the changed value,
        // reruns the lambda with current null, and stores the new toast. For example, ["a"] with a
        // toast shown gives null, then a 750 ms wait, then "a".
        messageState.update { current ->
            if (message.isNullOrEmpty()) {
                null
            } else {
                if (current != null) {
                    messageState.update { null }
                    delay(750)
                }
                LiveToast(message)
            }
        }
    }
    
    /**
     * 获取播放状态
     */
    fun getPlayingState(): Boolean {
        return okeLive.isPlaying()
    }
    
    /**
     * 检查命令是否为类型2
     */
    private fun isRoomTypeTwo(command: LiveSoundResource): Boolean {
        return command.type == 2
    }
    
    /**
     * 检查命令是否为类型2且子类型为3
     */
    private fun isRoomTypeThree(command: LiveSoundResource): Boolean {
        // Subtype 3 counts only when the type is also 2.
        return isRoomTypeTwo(command) && command.subType == 3
    }
    
    /**
     * 获取首选的舞台背景动画ID
     */
    private fun preferredStageBgAnimId(song: LiveCurrentSong): Int {
        // For example, a compere with compereStageBgAnimId 7 gets 7. A compere with 0, or any
        // other role, gets stageBgAnimId.
        return if (song.role == MicRole.Compere && song.compereStageBgAnimId > 0) {
            song.compereStageBgAnimId
        } else {
            song.stageBgAnimId
        }
    }
    
    // ==================== 公共接口 ====================
    
    /** 进房校验状态流 */
    fun getUiState(): StateFlow<PageEvent> {
        return uiState
    }
    
    /** 视图状态流 */
    override val pages: MutableStateFlow<UiState> get() = viewState
    
    /**
     * 处理意图
     */
    override fun submitIntent(intent: LiveEvents) {
        // Intents not listed fall to else and are ignored.
        when (intent) {
            is LiveEvents.ChangeRoom -> onRoomIdChanged(intent.roomId)
            is LiveEvents.SaveText -> saveLocalText(intent.text)
            is LiveEvents.SendText -> sendText(intent.text)
            is LiveEvents.UpdateSettings -> saveRoomSettings(intent.settings)
            is LiveEvents.ShowGift -> showGift(intent.gift)
            LiveEvents.Refresh -> refreshAll()
            LiveEvents.Reset -> resetState()
            LiveEvents.LoadRoomDetail -> loadRoomDetail()
            LiveEvents.AgreePolicy -> onPolicyAgreed()
            LiveEvents.WebDialogClosed -> onPolicyAgreed()
            LiveEvents.PasswordConfirmed -> refreshForced()
            LiveEvents.Pay -> payForRoom()
            // showNextMessage suspends, so it needs its own coroutine here.
            LiveEvents.ShowNextMessage -> safeLaunch { showNextMessage() }
            LiveEvents.RechargeSuccess -> onRechargeSuccess()
            LiveEvents.SyncProgress -> syncPlayerProgress()
            is LiveEvents.ConfirmExit -> showExitDialog(intent.onConfirm)
            is LiveEvents.RequestSong -> requestSong(intent.song)
            is LiveEvents.RemoveUser -> removeUser(intent.userId)
            LiveEvents.ForceRefresh -> refreshForced()
            LiveEvents.Share -> logShareEvent()
            LiveEvents.ClearRoomInfo -> clearRoomInfo()
            LiveEvents.CancelJob -> cancelJob()
            LiveEvents.ReleaseLock -> releaseMutexLock()
            is LiveEvents.HandleMessage -> handleMessageIntent(intent)
            else -> Unit
        }
    }
    
    /**
     * 初始化
     * 自动加载房间信息
     */
    init {
        // 获取房间ID
        val roomId = savedStateHandle.get<Int>("live#room_id") ?: 0
        // A missing id becomes 0, which is still loaded and is also logged as InvalidRoom below.
        loadRoomInfo(roomId)
        
        // 等待进房并加载房间附加信息
        loadRoomExtra()
        
        // 收集命令消息
        collectCommands()
        
        // 收集房间命令事件
        collectRoomCommands()
        
        // 收集当前歌曲变化
        collectRoomStatus()
        
        // 收集房间事件
        collectRoomEvents()
        
        // 加载直播配置
        loadLiveConfig()
        
        // 记录进房事件
        logManager.logEvent(Analytics.Event.EnterRoom) {
            // Logs the saved-state id, even when it is invalid.
            param(Analytics.Param.ROOM_ID, roomId)
        }
        
        // 记录房间ID无效事件
        if (roomId <= 0) {
            logManager.logEvent(Analytics.Event.InvalidRoom)
        }
    }
    
    /**
     * 清理资源
     */
    override fun onCleared() {
        // LiveRoom is released before the leave event. The room id for the log is then read from
        // roomInfoFlow.
        okeLive.release(true)
        logManager.logEvent(Analytics.Event.LeaveRoom) {
            param(Analytics.Param.ROOM_ID, currentRoomId)
        }
        super.onCleared()
    }
    
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Lifecycle events reach LiveRoom only if this ViewModel has been added as an observer to
        // a lifecycle.
        okeLive.onStateChanged(source, event)
    }
    
    /**
     * 加载房间信息
     */
    private fun loadRoomInfo(roomId: Int) {
        AppLog.info("getRoomInfo: $roomId")
        safeLaunch {
            // The fresh info is stored in LiveRoom, then passed straight to updateAccessState.
            // This way the gates do not depend on roomInfoFlow having updated yet.
            repository.roomInfo(roomId, userId).collectResult(
                onSuccess = { info ->
                    okeLive.updateRoomInfo(info)
                    updateAccessState(info)
                }
            )
        }
    }
}
