/*
 * Builds the room every screen reads on top of one shared OkeLiveSdk session: LiveActions are
 * delegated to the session, and as OkeLiveListener it receives the engine's callbacks. Bytes from
 * onRecvMsg are parsed into LiveMessage values and queued on the unlimited incoming channel. One
 * coroutine drains that channel through handleMessage, which stores chat lines, counts gifts and
 * fans out to statuses, commands and the car animation. Queue and member lists are re-read from
 * the engine by syncQueue and syncUsers into the session's shared flows, and publishLive
 * recomputes the Live snapshot after each change. At most one room is the session's listener at a
 * time: listen and stopListening hand that role over through sdk.room, and release gives it up.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import bgm.BgmTrack
import bgmusic.BgMusicItem
import com.app.hero.model.ChatMessage
import com.app.hero.model.GiftInfo
import com.app.hero.model.GsonProvider
import com.app.hero.model.Live
import com.app.hero.model.LiveResource
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.MessageType
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.TargetUser
import com.app.hero.ui.page.live.LiveConfig
import com.app.hero.ui.page.live.LivePageInfo
import com.app.hero.ui.page.live.LiveRoomExtra
import com.app.hero.ui.page.live.RoomDetail
import com.app.hero.ui.page.live.UserState
import com.app.hero.ui.page.live.audience.AudienceEntry
import com.google.gson.JsonParser
import com.mir.kaudio.KAudio
import com.mir.mp3code.ChannelStrategy
import com.mir.okelive.ExternalPlayerState
import com.mir.okelive.OkeLiveListener
import com.mir.okelive.startOkePlayer
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import entity.RoomContext
import gift.GiftResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import paging.PageData
import room.RoomUserInfo
import viewer.LiveViewer

/**
 * The LiveRoom every screen reads: the room session over [sdk] (OkeLiveSdk and the native SDK
 * stand-in). Built by LiveModule.provideLiveRoom; each room handed out holds one reference to
 * the shared session, dropped by release().
 */
class OkeLiveRoom(
    val sdk: OkeLiveSdk,
    private val appContext: android.content.Context = sdk.context,
) : LiveRoom, LiveActions by sdk, OkeLiveListener {

    /**
     * The getter reads the session's scope on every access. Coroutines launched here belong to the
     * session, not to this room, and keep running after this room is released until that scope
     * ends.
     */
    private val scope: CoroutineScope get() = sdk.coroutineScope
    private val engine get() = sdk.liveSdk

    /**
     * Copy-on-write lets dispatch iterate while listeners register or unregister from other
     * threads; adding the same listener twice keeps one entry.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArraySet<SongEventSource.Listener>()
    // The room's info, state, queue and users are the session's: every room over it starts from them.
    private val info get() = sdk.infoFlow
    private val state get() = sdk.stateFlow
    /**
     * Entry progress for the page: LoadStartEvent while entering or resetting, LoadFinishEvent
     * once done, ErrorEvent from applyResult.
     */
    private val accessState = StateFlowFactory()
    /**
     * Page events are sent with tryEmit. With no collector the event is simply lost, and with a
     * collector whose 16-slot buffer is full tryEmit returns false and the event is dropped.
     */
    private val pageEvents = MutableSharedFlow<PageEvent>(extraBufferCapacity = 16)
    /**
     * Commands, statuses and toasts are sent with emit, so a slow collector makes the sender
     * suspend once the buffer is full instead of losing values.
     */
    private val commands = MutableSharedFlow<JsCommand>(extraBufferCapacity = 64)
    private val statuses = MutableSharedFlow<SongInfoSource>(extraBufferCapacity = 64)
    private val toasts = MutableSharedFlow<String>(extraBufferCapacity = 16)
    /** Messages from the room, handled one at a time in arrival order. */
    private val incoming = Channel<LiveMessage>(Channel.UNLIMITED)
    private val queue get() = sdk.queueFlow
    private val roomUsers get() = sdk.usersFlow
    /**
     * Stands in for the compere state while the session has no compere player: List loop mode and
     * position 0.
     */
    private val idleQueue = MutableStateFlow(CompereState(loopMode = LoopMode.List, bgmPosition = MutableStateFlow(0)))
    /**
     * Replaced by configure; sendText reads chatMaxLength from it.
     */
    private var config = LiveConfig()
    /**
     * Completed by the first playSong that finds callbacks bound. Later complete calls are
     * ignored, so awaitPlayerReady always returns the first callbacks.
     */
    private var playerReady = CompletableDeferred<LiveSdkCallbacks>()
    /**
     * Makes release idempotent and makes isActive report false from the moment release starts.
     */
    @Volatile private var released = false
    private var legacyListener: LiveListenerAdapter? = null

    /**
     * Built on first access, on the main dispatcher, with this room as its owner.
     */
    private val store by lazy { LiveStateStoreImpl(Dispatchers.Main, appContext, this) }

    override val player: LiveStateStore get() = store

    /**
     * Gates on16kBufOut: mic PCM reaches the callbacks only while this is true.
     */
    @Volatile
    override var isAsrActive: Boolean = false

    init {
        // One room hears the SDK for the session: the first one (the live room), or the one that enters
        // a room. A room built over the session for another screen reads the session's shared state,
        // so each message is handled once however many screens are opened over the room.
        if (sdk.room == null) listen()
        // Private chats go on to the listeners (the mediator's private-chat sessions).
        scope.launch { sdk.messageFlow.filter { it.getType() == MessageType.PRIVATE_CHAT }.collect { dispatch(SongEventSource.Event.MessageEvent(it)) } }
        // Each message is wrapped in runCatching, so one failing message is posted to
        // sdk.postError and the loop goes on with the next.
        scope.launch { for (message in incoming) runCatching { handleMessage(message) }.onFailure(sdk::postError) }
    }

    /** Makes this room the session's listener of the SDK; the room that listened before stops. */
    private fun listen() {
        // The previous listener is stopped before this room registers, so the engine never calls
        // two rooms for the same message.
        val before = sdk.room
        // enterRoom calls listen on every entry; this identity check keeps the listeners from
        // being added twice.
        if (before === this) return
        (before as? OkeLiveRoom)?.stopListening()
        sdk.room = this
        engine.addListener(this)
        KAudio.addHeadSetStateListener(sdk)
        engine.setOkePlayerListener(sdk)
        // Points the callbacks factory at this room, so game callbacks are built with this room as
        // host.
        LiveSdkCallbacks.bind(LiveSdkCallbacks.Factory.Host(appContext, this, sdk.userRepository, sdk.userCache))
        // The legacy listener (mediator bridge) hears the SDK too, when the mediator is the LiveManager.
        runCatching { LiveListenerAdapter() }.getOrNull()?.let { adapter ->
            legacyListener = adapter
            engine.addListener(adapter)
        }
    }

    /**
     * Only the current listener detaches. A stale room releasing late must not unregister the room
     * that replaced it.
     */
    private fun stopListening() {
        if (sdk.room !== this) return
        sdk.room = null
        engine.removeListener(this)
        legacyListener?.let(engine::removeListener)
        legacyListener = null
        LiveSdkCallbacks.bind(null)
    }

    // ------------------------------------------------------------ room entry

    override fun isActive(): Boolean = !released && engine.isEntered

    /**
     * distinctUntilChanged keeps changes to other fields (songLoaded, hd) from re-emitting the
     * same id.
     */
    override fun roomIdUpdates(): Flow<Int> = state.map { it.roomId }.distinctUntilChanged()

    override fun roomAccessState(): StateFlow<PageEvent> = accessState.asStateFlow()

    /**
     * Merges this room's own page events with the process-wide RoomController events.
     */
    override fun observeEvents(): Flow<PageEvent> =
        merge(pageEvents.asSharedFlow(), room.RoomController.getInstance().pageEvents)

    /**
     * A read-only view; writes go through updateRoomInfo and the other update methods.
     */
    override fun observeInfo(): StateFlow<LivePageInfo> = info.asStateFlow()

    /** Takes the room's info; a new room is entered only through the access gate (LiveViewModel). */
    override suspend fun updateRoomInfo(info: LivePageInfo) {
        // An owner id of 0 and an empty user name are treated as absent, so they never overwrite
        // known values.
        this.info.value = info
        if (info.ownerId != 0L) sdk.ownerId = info.ownerId
        if (info.userName.isNotEmpty()) sdk.sessionController.userName = info.userName
    }

    override suspend fun updateRoomDetail(detail: RoomDetail) {
        // update retries its lambda until the compare-and-set succeeds, so concurrent detail and
        // user-state updates do not overwrite each other.
        info.update { it.withDetail(detail) }
    }

    override suspend fun updateUserState(state: UserState) {
        info.update { it.withUserState(state) }
        state.userName?.let { sdk.sessionController.userName = it }
    }

    override fun enterRoom(roomId: Int) {
        // The steps run in order and synchronously: take over listening, leave any entered room,
        // record the id, enter as the current user, mark entered and ready, read members, then
        // signal load finish.
        accessState.value = PageEvent.LoadStartEvent
        listen()
        if (engine.isEntered) engine.exitRoom()
        sdk.roomId = roomId
        base.AppSession.roomId = roomId
        // The user id falls back to the session's id when ServerClock.uid is not positive; for
        // example uid 0 enters with sdk.sessionController.userId.
        val self = QueueUser(userId = ServerClock.uid.takeIf { it > 0 } ?: sdk.sessionController.userId)
        engine.enterRoom(roomId, self)
        state.update { it.copy(roomId = roomId, entered = true) }
        sdk.sessionController.setReady(true)
        syncUsers()
        accessState.value = PageEvent.LoadFinishEvent
    }

    override fun reconnect() {
        // The page's room id wins when positive; otherwise the session's. With info.roomId 0 and
        // sdk.roomId 1234 it enters 1234, and with both at 0 it only ends the loading state.
        val id = info.value.roomId.takeIf { it > 0 } ?: sdk.roomId
        if (id > 0) enterRoom(id) else accessState.value = PageEvent.LoadFinishEvent
    }

    override fun refresh() {
        // "Leave room" in the disconnect dialog and the compere refresh: re-read the room from the SDK.
        syncQueue()
        // Members are re-read after the queue, and the RefreshEvent is sent last so listeners see
        // both lists already updated.
        syncUsers()
        pageEvents.tryEmit(PageEvent.RefreshEvent)
    }

    /**
     * Reloading means entering the same room again, exactly as reconnect does.
     */
    override fun reload() = reconnect()

    override fun reset() {
        // Clears the current song and its loaded flag, and puts the page back into its loading
        // state.
        sdk.currentSongFlow.value = null
        state.update { it.copy(songLoaded = false) }
        accessState.value = PageEvent.LoadStartEvent
    }

    override fun exit() {
        // CloseEvent goes out before leaving; this room stays the SDK listener until release.
        pageEvents.tryEmit(PageEvent.CloseEvent)
        engine.exitRoom()
        state.update { it.copy(entered = false, songLoaded = false) }
        sdk.sessionController.setReady(false)
    }

    override fun applyResult(result: UiState) {
        // Maps a loading result to the access state; an error is shown on the page and also posted
        // to the session's error flow.
        when (result) {
            UiState.Loading -> accessState.value = PageEvent.LoadStartEvent
            UiState.Empty -> accessState.value = PageEvent.LoadFinishEvent
            is UiState.ErrorState -> {
                accessState.value = PageEvent.ErrorEvent(result.throwable)
                sdk.postError(result.throwable)
            }
            is UiState.ContentState -> scope.launch { updateRoomInfo(result.info); accessState.value = PageEvent.LoadFinishEvent }
        }
    }

    override fun configure(cfg: LiveConfig) {
        // Takes effect on the next read; sendText reads the config at each send.
        config = cfg
    }

    override fun session(): LiveSession = sdk.sessionController

    override suspend fun fetchToken(): String = sdk.sessionController.token

    override val roomState: StateFlow<RoomState> get() = state.asStateFlow()

    override fun updateRoomState(state: RoomState) {
        // Replaces the whole state, unlike the field-wise update calls elsewhere.
        this.state.value = state
    }

    /**
     * Returns the backing flow itself; publishLive is its only writer.
     */
    override fun observeLive(): StateFlow<Live> = liveState

    private val liveState = MutableStateFlow(Live())

    private fun publishLive() {
        // Rebuilt from the room state, queue size, member count and current song; currentIid is 0
        // when no song is playing.
        liveState.value = Live(
            roomId = state.value.roomId,
            entered = state.value.entered,
            songCount = queue.value.size,
            userCount = roomUsers.value.size,
            currentIid = sdk.currentSongFlow.value?.iid ?: 0,
            hd = state.value.hd,
        )
    }

    override fun setHdEnabled(hd: Boolean) {
        state.update { it.copy(hd = hd) }
        // The Live snapshot carries hd, so it is published again after the change.
        publishLive()
    }

    override fun setBackground(bgId: String?, apply: Boolean) {
        // A null id, or apply = false, leaves the background URL empty.
        info.update { it.copy(backgroundUrl = if (apply) bgId.orEmpty() else "") }
    }

    /**
     * Resources are not used by this room.
     */
    override fun setResource(resource: LiveResource) {}

    override suspend fun showStageAnim(animId: Int) {
        // Any positive id plays one car animation without a car id; the id itself is not passed
        // on, and 0 or below shows nothing.
        if (animId > 0) sdk.carAnimations.emit(car.CarAnimation(carId = null))
    }

    override suspend fun showRoomExtra(extra: LiveRoomExtra) {
        // Blank parts are skipped; a title "A" with content " " shows "A", and if both are blank
        // no toast is sent.
        val text = listOf(extra.title, extra.content).filter { it.isNotBlank() }.joinToString("\n")
        if (text.isNotEmpty()) toasts.emit(text)
    }

    /**
     * Command events here are the toast texts from showRoomExtra.
     */
    override fun commandEvents(): Flow<String> = toasts.asSharedFlow()

    // ------------------------------------------------------------ messages

    override fun chatMessages(): Flow<PagingData<ChatMessage>> = sdk.chatMessages(flowOf(""))

    /**
     * Errors are the session's, shared by every room built over it.
     */
    override fun observeErrors(): SharedFlow<Throwable> = sdk.errors

    /**
     * Carries every handled room message and this room's own gifts.
     */
    override fun observeStatus(): SharedFlow<SongInfoSource> = statuses.asSharedFlow()

    /**
     * Room events are the JsCommand extras found on incoming messages.
     */
    override fun roomEvents(): SharedFlow<JsCommand> = commands.asSharedFlow()

    override fun sendText(text: String) {
        // Blank text is dropped and longer text is cut to chatMaxLength characters. The sender
        // falls back to ServerClock.uid and the session's name and avatar when no current user
        // info is known.
        if (text.isBlank()) return
        val me = sdk.getCurrentUserInfo()
        val msg = ChatMessage(
            type = MessageType.TEXT,
            content = text.take(config.chatMaxLength),
            sendUserId = (me?.uid ?: ServerClock.uid).toString(),
            sendUserName = me?.userName ?: sdk.sessionController.userName,
            avatar = me?.userAvatar ?: sdk.sessionController.userAvatar,
        )
        sdk.sendLiveMsg(msg, LiveSdkFacade.FLAG_ALL)
    }

    /** Keeps a text the user typed as a local (unsent) chat line. */
    override suspend fun saveText(text: String) {
        // Stored locally only; nothing is sent to the room.
        sdk.saveMessage(ChatMessage(type = MessageType.TEXT, content = text, sendUserId = ServerClock.userId))
    }

    /** A message from the room: parsed, kept (chat types), and dispatched to the listeners. */
    override suspend fun handleMessage(message: LiveMessage) {
        // The LiveMessage becomes a ChatMessage by a JSON round trip. If that fails, storing and
        // gift counting are skipped, but the steps after still run.
        val json = GsonProvider.toJson(message)
        runCatching { GsonProvider.GSON.fromJson(json, ChatMessage::class.java) }.getOrNull()?.let { chat ->
            if (chat.type in OkeLiveSdk.STORED_TYPES) {
                sdk.saveMessage(chat)
            }
            // The gift handler counts gift messages only while a compere runs.
            sdk.giftHandler?.onMessage(chat)
        }
        // Every message reaches statuses; emit suspends this drain loop if a subscriber falls 64
        // messages behind.
        statuses.emit(message)
        // A link-mic member's mute command reaches the song's link-mic state.
        sdk.messageService?.onMessage(message)
        // A burst, bubble or level-up extra is a room event for the page.
        (message.getOtherMsgContent() as? JsCommand)?.let { commands.emit(it) }
        // Both run inside the single drain coroutine, so the next message waits until these calls
        // return.
        AvatarLoader(message, sdk)
        CarAnimationSender(message, sdk)
    }

    override fun onRecvMsg(data: ByteArray?, from: QueueUser?) {
        // This runs on the engine's callback thread. Null or empty payloads are ignored, and
        // everything else is decoded as UTF-8.
        if (data == null || data.isEmpty()) return
        val text = String(data, Charsets.UTF_8)
        // AI Q&A lines go to the game page (held back until their kliveTime).
        runCatching { GsonProvider.GSON.fromJson(text, ChatMessage::class.java) }.getOrNull()
            ?.takeIf { it.type == MessageType.AI_QA }?.let { sdk.callbacks?.onMessageReceived(it) }
        // An AI Q&A line has already gone to the callbacks above; if it also parses as
        // LiveMessage, it is handled as a room message as well.
        val message = runCatching { GsonProvider.GSON.fromJson(text, LiveMessage::class.java) }.getOrNull()
        // Text that Gson cannot read as a LiveMessage but that parses as JSON becomes a JsonEvent;
        // text that is not JSON at all is dropped.
        if (message == null) {
            // Not a chat message: a raw JSON event (lottery...) when it parses as JSON.
            runCatching { JsonParser.parseString(text) }.getOrNull()?.let { json ->
                scope.launch { dispatch(SongEventSource.Event.JsonEvent(json)) }
            }
            return
        }
        // Only queued here; handleMessage runs later on the drain coroutine, in arrival order.
        incoming.trySend(message)
    }

    /** The singer's 16 kHz mic PCM feeds the game's speech recognition while it runs. */
    override fun on16kBufOut(buf: ByteArray?, size: Int) {
        // copyOf(size) keeps just the valid bytes in a new array; a 4096-byte buf with size 640
        // hands on 640 bytes, not shared with buf.
        if (isAsrActive && buf != null) sdk.callbacks?.onBytesReceived(buf.copyOf(size))
    }

    override fun onUserExit(aUser: QueueUser?) {
        // Member changes are not applied from the callback arguments; the whole list is re-read
        // from the engine.
        syncUsers()
    }

    override fun onSongAdd(aSong: QueueSong?, aUser: QueueUser?) {
        // The queue is likewise re-read in full from the engine.
        syncQueue()
    }

    /** The host asks the song's singer to start: the specify-sing countdown runs. */
    override fun onHostModeSpecifySing(song: QueueSong?) {
        val q = song ?: return
        // Only the current user's song starts a countdown on this device.
        if (!ServerClock.isCurrentUser(q.userId)) return
        // The cached song is preferred; parseSong is used only when the session has no entry for
        // this iid.
        val roomSong = sdk.songs.findByKey(q.iid) ?: parseSong(q)
        scope.launch(Dispatchers.Main) { store.startCountdown(roomSong) }
    }

    /** The song starts: the countdown ends and the song becomes the room's current song. */
    override fun onHostModeStartSing(song: QueueSong?) {
        val q = song ?: return
        scope.launch {
            // store.reset is launched and not awaited, so it may run after playSong has started or
            // finished.
            launch(Dispatchers.Main) { store.reset() }
            playSong(q.iid)
        }
    }

    override fun onHostModeStopSing(song: QueueSong?) {
        // Stops the player and clears the current song and its loaded flag.
        engine.stopOkePlayer()
        sdk.currentSongFlow.value = null
        state.update { it.copy(songLoaded = false) }
    }

    override fun onDisConnected() {
        // Sent with tryEmit, so the retry event is lost if no collector is listening.
        pageEvents.tryEmit(PageEvent.RetryEvent)
    }

    /**
     * Moves and count changes also trigger a full queue re-read.
     */
    override fun onMoveSong(aSong: QueueSong?, aUser: QueueUser?) = syncQueue()

    override fun onGetSongCount(aSongCount: Short) = syncQueue()

    override fun registerListener(listener: SongEventSource.Listener) {
        // Listeners receive private chats, JSON events and song events through dispatch.
        listeners.add(listener)
    }

    override fun unregisterListener(listener: SongEventSource.Listener) {
        listeners.remove(listener)
    }

    private suspend fun dispatch(event: SongEventSource.Event) {
        // Each listener runs in its own runCatching, so one failing listener neither stops the
        // others nor the caller.
        listeners.forEach { runCatching { it.dispatch(event) }.onFailure(sdk::postError) }
    }

    override suspend fun sendGift(target: TargetUser, giftInfo: GiftInfo, count: Int, result: GiftResult) {
        // Without current user info, the sender's profile is fetched, or a default built, from
        // ServerClock.uid.
        val me = sdk.getCurrentUserInfo() ?: sdk.fetchUserOrDefault(ServerClock.uid)
        // The sent message is re-read as a LiveMessage and emitted straight to statuses. It does
        // not pass through handleMessage, so it is neither stored nor counted by the gift handler
        // here.
        val msg = sdk.messenger.sendGiftMessage(info.value, me, target, giftInfo, count, result)
        // The room hears its own gift too (the gift banner reads observeStatus()).
        runCatching { GsonProvider.GSON.fromJson(GsonProvider.toJson(msg), LiveMessage::class.java) }
            .getOrNull()?.let { statuses.emit(it) }
    }

    // ------------------------------------------------------------ songs

    private fun syncQueue() {
        // The engine decides the order. Songs are cached by iid in sdk.songs, and a cache miss is
        // parsed from the queue entry and cached.
        val songs = engine.getQueue().map { q ->
            sdk.songs.findByKey(q.iid) ?: parseSong(q).also { sdk.songs.setByKey(q.iid, it) }
        }
        // The cache list is set before the flow, so observers reading sdk.songs see the same
        // order.
        sdk.songs.setAllItems(songs)
        queue.value = songs
        publishLive()
    }

    private fun parseSong(q: QueueSong): RoomSong {
        // Unreadable or missing songData falls back to a bare RoomSong with only the song id.
        val parsed = q.songData?.let { runCatching { GsonProvider.GSON.fromJson(it, RoomSong::class.java) }.getOrNull() }
        // The iid and uid always come from the queue entry, overriding whatever songData held.
        return (parsed ?: RoomSong(songId = q.songId)).copy(iid = q.iid, uid = q.userId)
    }

    private fun syncUsers() {
        // Joins and leaves are found as differences of uid sets; before {1,2} and after {2,3}
        // report 3 joined and 1 kicked.
        val before = roomUsers.value.map { it.uid }.toSet()
        roomUsers.value = engine.getUsers().map { u ->
            // Until its profile is fetched (then the list is read again) a member shows its id.
            sdk.cachedUser(u.userId) ?: LiveSongUser(u.userId, u.userId.toString(), "", null, null).also { bindUser(scope, u.userId) }
        }
        val after = roomUsers.value.map { it.uid }.toSet()
        // The game page hears who enters and leaves the room.
        (after - before).forEach { sdk.callbacks?.onUserJoined(it) }
        (before - after).forEach { sdk.callbacks?.onUserKicked(it) }
        // Published after the callbacks, so the member count matches the new list.
        publishLive()
    }

    override fun onUpdateCacheUserInfo(userIds: LongArray?) {
        // Cache updates re-read the members, so fetched profiles replace the id placeholders.
        syncUsers()
    }

    /**
     * Song ids are not used by this room.
     */
    override fun setSongIds(list: List<String>) {}

    /** Queues the song (the singer is the current user unless the song names one). */
    override suspend fun addSong(target: LiveSong) {
        // Without a positive iid, the new id is the larger of the last id plus 1 and now in ms
        // times 10. At 1000 ms that gives 10000, and a second song in the same ms gets 10001.
        val iid = target.iid.takeIf { it > 0 } ?: lastIid.updateAndGet { maxOf(it + 1, System.currentTimeMillis() * 10) }
        // The singer defaults to the current user when the song names none.
        val uid = target.uid.takeIf { it > 0 } ?: ServerClock.uid
        // A RoomSong keeps all its fields; any other LiveSong keeps only songId, songName and
        // userName.
        val song = (target as? RoomSong ?: RoomSong(songId = target.songId, songName = target.songName, userName = target.userName)).copy(iid = iid, uid = uid)
        // Cached before the engine call, so the syncQueue below finds the song instead of parsing
        // it.
        sdk.songs.setByKey(iid, song)
        // songData carries the whole song as JSON; parseSong reads it back for entries missing
        // from sdk.songs.
        engine.addSong(QueueSong(iid = iid, userId = uid, songId = song.songId, songData = GsonProvider.toJson(song)))
        syncQueue()
    }

    /**
     * Shared by every OkeLiveRoom in the process, so ids never repeat across rooms.
     */
    private companion object {
        /** The last id given to a song added without one: each next id is above it, however quickly songs are added. */
        val lastIid = java.util.concurrent.atomic.AtomicLong()
    }

    override suspend fun requestSong(song: SongItem) {
        // addSong fills in the iid and singer when this new RoomSong has none positive.
        addSong(RoomSong(songId = song.songId, songName = song.songName, songArtist = song.songArtist, lrcType = song.lrcType, songType = song.songType))
    }

    /**
     * Searches the cached queue; the first match wins.
     */
    override fun findSong(iid: Long): LiveSong? = queue.value.firstOrNull { it.iid == iid }

    override fun findSongByUser(userId: String): LiveSong? = queue.value.firstOrNull { it.userId == userId }

    /**
     * A read-only view of the session's queue.
     */
    override fun observeSongs(): Flow<List<LiveSong>> = queue.asStateFlow()

    override fun observeQueueSize(): Flow<Int> = SizeFlow(queue)

    override fun observeTotal(): Flow<Int> = SizeFlow(roomUsers)

    /**
     * Emits -1 while the song is not in the queue, and only when the index changes.
     */
    override fun observeIndex(iid: Long): Flow<Int> = queue.map { list -> list.indexOfFirst { it.iid == iid } }.distinctUntilChanged()

    override fun dismissItem(iid: Long) {
        // Removed from the engine and the cache, then the queue is re-read.
        engine.removeSong(iid)
        sdk.songs.removeByKey(iid)
        syncQueue()
    }

    /**
     * Selection has no effect in this room.
     */
    override fun selectItem(iid: Long) {}

    override fun moveItem(iid: Long, index: Long) {
        // The Long index is narrowed to Int for the engine.
        engine.moveSong(iid, index.toInt())
        syncQueue()
    }

    /**
     * Asks the engine directly, not the cached queue, so it also sees changes that no sync has
     * picked up yet.
     */
    override suspend fun queryItem(id: Long): Boolean = engine.getQueue().any { it.iid == id }

    /** Takes the server's data for a queued song: the entry with the same song id gets it. */
    override fun updateSong(info: SongLive) {
        // Only the first entry with the same song id is updated; nothing happens when none matches
        // or it is not a RoomSong.
        val old = queue.value.firstOrNull { it.songId == info.songId } as? RoomSong ?: return
        // The server data keeps the entry's iid and singer, so its queue position and owner stay
        // the same.
        val updated = RoomSong(singerOf(old), info, null).copy(iid = old.iid, uid = old.uid)
        sdk.songs.setByKey(old.iid, updated)
        // RoomSong equals by iid alone, so the new list equals the old one and the StateFlow would
        // keep the old; it is emptied first to take the new list.
        val list = queue.value.map { if (it.iid == old.iid) updated else it }
        queue.value = emptyList()
        queue.value = list
    }

    /** Plays the queue entry as the room's current song. */
    suspend fun playSong(iid: Long) {
        // Does nothing when the iid is no longer in the engine's queue.
        val q = engine.getQueue().firstOrNull { it.iid == iid } ?: return
        val song = sdk.songs.findByKey(iid) ?: parseSong(q)
        sdk.prepareRoomSong(q, song)
        state.update { it.copy(songLoaded = true) }
        // Only the first completion counts; later songs do not change what awaitPlayerReady
        // returns.
        sdk.callbacks?.let { playerReady.complete(it) }
        publishLive()
        // The song event is dispatched only if prepareRoomSong set a current song.
        sdk.currentSongFlow.value?.let { dispatch(SongEventSource.Event.SongEvent(it)) }
    }

    /**
     * A cached profile wins; otherwise the singer is built from the song's own name and avatar,
     * with no name colours.
     */
    private fun singerOf(song: LiveSong): LiveUser = sdk.cachedUser(song.uid) ?: LiveSongUser(song.uid, song.userName, song.userAvatar, null, null)

    /**
     * Shared by the session, so every room shows the same current song.
     */
    override val currentSong: StateFlow<LiveCurrentSong?> get() = sdk.currentSongFlow.asStateFlow()

    override fun priorityList(iid: Long, asc: Boolean): Flow<PageData<LiveUser>> = queue.map { list ->
        val users = list.filter { it.iid == iid || iid <= 0 }.map(::singerOf)
        PageData(if (asc) users else users.reversed())
    }

    // ------------------------------------------------------------ users

    override fun userList(limit: Int): Flow<List<LiveUser>> = roomUsers.map { it.take(limit) }

    /**
     * The audience count is the size of the session's member list.
     */
    override fun audienceCount(): Flow<Int> = SizeFlow(roomUsers)

    /**
     * Viewer count and audience count read the same flow.
     */
    override val viewerCount: Flow<Int>? get() = audienceCount()

    override val pagingSource: PagingSource<Int, LiveViewer>?
        get() = ViewerPagingSource(roomUsers.value.map { LiveViewer(it.uid, it.userName, it.userAvatar, it.userLevel) })

    override fun audienceList(scope: CoroutineScope): Flow<PageData<AudienceEntry>> = combine(roomUsers, info) { users, i ->
        val loader = AudienceInfoLoader(sdk, listOfNotNull(i.ownerId.takeIf { i.isFollowed() }))
        // Rebuilt whenever members or info change, with the last member first.
        PageData(users.asReversed().map { loader(room.RoomUserItem(RoomUserInfo(id = it.uid, name = it.userName, avatar = it.userAvatar))) })
    }

    /**
     * Always returns a user: a default one when fetching finds none.
     */
    override suspend fun fetchUser(id: Long): LiveUser = sdk.fetchUserOrDefault(id)

    override suspend fun checkFollowed(userId: Long): Boolean =
        info.value.ownerId == userId && info.value.isFollowed()

    override fun bindUser(scope: CoroutineScope, userId: Long) {
        // A null fetch result changes nothing; a found user is cached and the members are re-read.
        scope.launch { sdk.fetchUser(userId)?.let { sdk.putUser(it); syncUsers() } }
    }

    override suspend fun updateUser(id: Long, data: RoomContext): LiveUser {
        // The engine's copy of the user gets the new data and version when the user is known, then
        // the profile is fetched.
        engine.getUser(id)?.let { it.userData = data.bytes; it.version = data.version }
        return fetchUser(id)
    }

    /**
     * Selecting a user has no effect here.
     */
    override fun selectUser(userId: Long) {}

    // ------------------------------------------------------------ link-mic (LiveStateController)

    override val states: StateFlow<LmState>
        get() = sdk.messageService?.states ?: throw IllegalStateException("no link-mic song")

    override fun setLmOn(lmOn: Boolean) {
        // Link mic needs a current song; with none, or with no message service, the call does
        // nothing.
        val iid = sdk.currentSongFlow.value?.iid ?: return
        sdk.messageService?.setLmState(iid, lmOn)
    }

    override fun approveUser(userId: Long) {
        // The user's profile is fetched before the link-mic entry is updated.
        scope.launch { sdk.messageService?.updateLmUser(fetchUser(userId)) }
    }

    override fun setUserMuted(mute: Boolean, userId: Long) {
        // Only the current user's own mute is applied; ids of others are ignored.
        if (userId != ServerClock.uid) return
        val service = sdk.messageService ?: return
        // The local state changes first, then the command tells the other members.
        service.setMute(mute)
        // The command tells the other members' link-mic states (LiveMusicStore.onMessage).
        sdk.messenger.onUserMute(userId.toString(), mute)
    }

    override fun removeUser(userId: Long) {
        // Removed through the engine, then the members are re-read.
        engine.removeUser(userId)
        syncUsers()
    }

    // ------------------------------------------------------------ player (PlayerControls, LivePlaybackController)

    override fun load(path: String) {
        // An empty path is passed as null; the player always starts in stereo with no external
        // player.
        engine.startOkePlayer(path.ifEmpty { null }, ChannelStrategy.Stereo, ExternalPlayerState.None)
        state.update { it.copy(songLoaded = true) }
    }

    /**
     * True only in the Playing state; paused or stopped count as not playing.
     */
    override fun isPlaying(): Boolean = engine.playerState == com.mir.okelive.OkePlayerState.Playing

    override fun setMuted(muted: Boolean) {
        engine.isMuted = muted
        // Mirrored into the session's player state so observers see the mute flag.
        sdk.playerState.update { it.copy(muted = muted) }
    }

    override fun setPaused(paused: Boolean) {
        // Pausing and resuming go straight to the engine; the player state is not changed here.
        if (paused) engine.pauseOkePlayer() else engine.resumeOkePlayer()
    }

    override fun playState(): StateFlow<Int> = playStates

    /**
     * Copies each player-state value into this flow from a coroutine in the session scope, started
     * when the room is built.
     */
    private val playStates = MutableStateFlow(0).also { flow ->
        sdk.coroutineScope.launch { sdk.playerState.collect { flow.value = it.state } }
    }

    override fun getPosition(precise: Boolean): Float =
        if (precise) (sdk.externalPlayer ?: sdk.youTubeManager)?.currentTime ?: engine.playTime
        else sdk.playerState.value.position

    /**
     * 0 when there is no current song.
     */
    override fun getDuration(): Float = sdk.currentSongFlow.value?.songTime ?: 0f

    override fun setMusicVolume(volume: Float) {
        // Volumes go straight to the engine; getMusicVolume reads them back from it.
        engine.musicVolume = volume
    }

    override fun getMusicVolume(): Float = engine.musicVolume

    /**
     * The mic volume goes to the engine through its setter method.
     */
    override fun setMicVolume(volume: Float) {
        engine.setMicVolume(volume)
    }

    /**
     * Read back from the engine.
     */
    override fun getMicVolume(): Float = engine.micVolume

    override fun startPlayback(sampleRate: Int, channelCount: Int, duration: Float, fadeInDur: Float, fadeOutDur: Float) {
        // The callbacks are told about the source before the engine opens it.
        sdk.callbacks?.onExternalSourceOpen(sampleRate, channelCount)
        // The engine pulls the decoded audio (the game's) until the source ends.
        engine.openExternalSource(sampleRate, channelCount) { buf, ms -> sdk.callbacks?.onExternalSourceAudioReady(buf, ms) ?: -1 }
        // The given duration and a position of 0 are recorded for position and progress readers.
        sdk.playerState.update { it.copy(duration = duration, position = 0f) }
    }

    /**
     * Suspends until a playSong finds callbacks bound.
     */
    override suspend fun awaitPlayerReady(): LiveSdkCallbacks = playerReady.await()

    override fun fadeOutSong(fadeOutDur: Float) {
        // Stops the engine's player.
        engine.stopOkePlayer()
    }

    override fun showLyric(text: String) {
        // The engine receives the lyric text as UTF-8 bytes.
        engine.shareLyric(text.toByteArray(Charsets.UTF_8))
    }

    override fun sendLyrics(text: String, userIds: List<Long>, syncTime: Boolean) {
        // An AI Q&A chat line to the users (empty = the room), stamped with the play position.
        val me = sdk.getCurrentUserInfo()
        // The timestamp is the precise position in ms: 12.5 s becomes 12500; without syncTime it
        // is null.
        val msg = ChatMessage(
            type = MessageType.AI_QA,
            content = text,
            sendUserId = (me?.uid ?: ServerClock.uid).toString(),
            sendUserName = me?.userName,
            kliveTime = if (syncTime) (getPosition(true) * 1000).toLong() else null,
        )
        // With an empty id list no ids are spread into the call.
        sdk.sendLiveMsg(msg, LiveSdkFacade.FLAG_ALL, *userIds.toLongArray())
    }

    override fun showSong(aiqa: LiveSongPageView, song: SongItem) {
        // Requests the song from a launched coroutine, so the call returns before the song is
        // queued.
        scope.launch { requestSong(song) }
    }

    // ------------------------------------------------------------ compere BGM (BgmController)

    /** The compere player's state, following the player the session builds (idle while there is none). */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val songQueue: StateFlow<CompereState> by lazy {
        // Follows whichever compere the session builds and falls back to the idle state when it is
        // null. It runs eagerly in the session scope from its first access.
        sdk.compereFlow.flatMapLatest { it?.stateFlow ?: idleQueue }
            .stateIn(scope, SharingStarted.Eagerly, (sdk.compere?.stateFlow ?: idleQueue).value)
    }

    /** Loads the compere player's playlist, once the player is built if it is not yet. */
    override fun resetQueue() {
        // Waits for the first non-null compere, then prepares its playlist.
        scope.launch { sdk.compereFlow.filterNotNull().first().prepare() }
    }

    override suspend fun skipSong() {
        // This and the following BGM calls do nothing while the session has no compere.
        sdk.compere?.next()
    }

    override suspend fun pauseSong() {
        // Pausing goes to the compere player.
        sdk.compere?.pause()
    }

    override suspend fun restartSong() {
        // Restarting resumes the compere player.
        sdk.compere?.resume()
    }

    override suspend fun removeSongById(id: Int) {
        // Removes the track by its numeric id.
        sdk.compere?.removeBgMusic(id)
    }

    override fun addSong(item: BgmTrack) {
        // The track is converted by toItem before being added.
        sdk.compere?.addItem(item.toItem())
    }

    override fun removeSong(id: String) {
        // A non-numeric id is ignored.
        id.toIntOrNull()?.let { sdk.compere?.removeBgMusic(it) }
    }

    override fun replaceQueue(list: List<BgmTrack>) {
        // Replaces the whole playlist; clearQueue passes an empty one.
        sdk.compere?.setPlaylist(list.map { it.toItem() })
    }

    override fun clearQueue() {
        // An empty playlist clears the compere's tracks.
        sdk.compere?.setPlaylist(emptyList())
    }

    override fun comperePlayBGM(id: String, force: Boolean) {
        // id and force go to the compere unchanged.
        sdk.compere?.playBGM(id, force)
    }

    override suspend fun playNext() {
        // Same as skipSong: moves to the next track.
        sdk.compere?.next()
    }

    /**
     * A non-numeric id becomes 0.
     */
    private fun BgmTrack.toItem() = BgMusicItem(id = id.toIntOrNull() ?: 0, name = name, url = url, duration = duration)

    // ------------------------------------------------------------ lifecycle

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        (sdk.externalPlayer ?: sdk.youTubeManager)?.onStateChanged(source, event)
        // Each event goes to the external or video player first; only ON_PAUSE also turns off the
        // engine's mic.
        when (event) {
            Lifecycle.Event.ON_PAUSE -> engine.isMicOn = false
            else -> Unit
        }
    }

    /** Drops this room's reference to the session; the last one (or [force]) ends it. */
    override fun release(force: Boolean) {
        // A repeated release does nothing unless force is set.
        if (released && !force) return
        released = true
        // Gives up the SDK listener role before anything is torn down.
        stopListening()
        // The state store is destroyed only when forced or when at most one session remains, and
        // its failure is ignored.
        if (force || OkeLiveSdk.sdkCount <= 1) runCatching { store.destroy() }
        // A room of a session that has already ended holds no reference to the current one.
        if (OkeLiveSdk.instance === sdk) CoroutineScope(Dispatchers.Unconfined).launch { ReleaseSdkAction(force).invoke(this) }
    }

    /**
     * Pages through a fixed snapshot, using the list offset as the key.
     */
    private class ViewerPagingSource(private val viewers: List<LiveViewer>) : PagingSource<Int, LiveViewer>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LiveViewer> {
            val from = params.key ?: 0
            val page = viewers.drop(from).take(params.loadSize)
            // With 25 viewers and a load size of 10: key 0 gives items 0 to 9 with next key 10,
            // key 10 gives prev 0 and next 20, and key 20 gives 5 items with prev 10 and no next
            // key.
            return LoadResult.Page(page, if (from == 0) null else maxOf(0, from - params.loadSize), if (from + page.size >= viewers.size) null else from + page.size)
        }

        /**
         * A null refresh key makes a refresh start again from offset 0.
         */
        override fun getRefreshKey(state: PagingState<Int, LiveViewer>): Int? = null
    }
}
