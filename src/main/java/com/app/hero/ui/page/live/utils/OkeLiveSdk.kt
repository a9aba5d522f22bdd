package com.app.hero.ui.page.live.utils

import android.app.Application
import androidx.paging.PagingData
import androidx.paging.map
import com.app.hero.model.ChatMessage
import com.app.hero.model.MessageType
import com.app.hero.ui.R
import account.ServerClock
import aiqa.AiqaSwitch
import car.CarAnimation
import car.CarDisplayInfo
import com.app.hero.library.Flag
import com.app.hero.model.GsonProvider
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.SongInfo
import com.app.hero.model.SongRules
import com.app.hero.ui.page.live.LiveBadge
import com.app.hero.ui.page.live.LivePageInfo
import com.app.hero.ui.page.live.LiveRepository
import com.google.gson.JsonParser
import com.mir.kaudio.KAudio
import com.mir.mp3code.ChannelStrategy
import com.mir.okelive.ExternalPlayerState
import com.mir.okelive.OkeLive
import com.mir.okelive.OkePlayerState
import com.mir.okelive.QueueSong
import com.mir.okelive.startOkePlayer
import config.RuntimeConfig
import dao.BgMusicDao
import entity.LiveSongHistory
import entity.RoomContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import lyric.LyricLine
import scoring.ScoreCalculator
import session.LiveMusicPredicates
import dao.LiveDao
import entity.LiveMessageDetail
import entity.LiveMessageEntity
import highlight.BlueHighlight
import highlight.RedHighlight
import listener.LiveEventListener
import text.TextConverter
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The room session over the native live SDK ([liveSdk]): song preparation, chat storage and
 * paging, users and roles, errors, and the reference-counted shared instance (companion).
 */
class OkeLiveSdk(
    val context: Application,
    val liveDao: LiveDao,
    private val settings: LiveSettings,
    val coroutineScope: CoroutineScope,
    roomId: Int,
    val liveSdk: OkeLive = OkeLive(),
    val userRepository: RoomUserRepository = RoomUserRepository(),
    val bgMusicDao: BgMusicDao? = null,
    val liveRepository: LiveRepository? = null,
    val sessionController: LiveSession = LiveSession(),
) : LiveActions, KAudio.HeadSetStateListener, OkePlayerStateListener {

    /** The room this session is in; changes when the session enters another room. */
    @Volatile
    override var roomId: Int = roomId
        internal set

    private val errorFlow = MutableSharedFlow<Throwable>()

    /** Errors the session posts (shared flow without replay). */
    val errors: SharedFlow<Throwable> = errorFlow.asSharedFlow()
    /**
     * Listeners can be added or removed while they are being iterated.
     */
    private val listeners by lazy { CopyOnWriteArraySet<LiveEventListener>() }

    /** Saves run one at a time, in the order saveMessage is called. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val saveOrder = Dispatchers.Default.limitedParallelism(1)

    fun saveMessage(message: ChatMessage) {
        coroutineScope.launch(saveOrder) {
            // These are copies, so trimming the highlight lists never changes the incoming
            // message.
            val names = message.names?.toMutableList()
            val colors = message.colors?.toMutableList()
            val uids = message.uids?.toMutableList()
            val text = with(message) {
                // Null or empty content is stored unchanged.
                if (content.isNullOrEmpty()) {
                    content
                } else if (type == MessageType.SYSTEM) {
                    Regex(context.getString(R.string.system_message_pattern)).replace(content, "")
                } else {
                    buildString {
                        append(
                            if (type == MessageType.TEXT && settings.isConvertEnabled) {
                                // Conversion runs only when both user ids are present and equal,
                                // and for the user's own messages only when skipSelfConvert is
                                // off.
                                if (!sendUserId.isNullOrEmpty() && !rcvUserId.isNullOrEmpty() && sendUserId == rcvUserId
                                    && (!isSelf || !settings.skipSelfConvert)
                                ) {
                                    TextConverter.instance.convert(content)
                                } else {
                                    content
                                }
                            } else {
                                content
                            }
                        )
                        if (!sendUserName.isNullOrEmpty()) {
                            // strip the "sender:" prefix that the content already carries
                            val prefix = "$sendUserName:"
                            if (startsWith(prefix)) {
                                delete(0, prefix.length)
                            }
                            if (type == MessageType.PRIVATE_CHAT && !rcvUserName.isNullOrEmpty()) {
                                if (isPrivateTip) {
                                    // The tip is formatted with an empty last argument so that it
                                    // can be matched as a prefix of the content.
                                    val tip = context.getString(R.string.live_room_private_chat_tip2, sendUserName, rcvUserName, "")
                                    if (startsWith(tip)) {
                                        delete(0, tip.length)
                                        // drop the highlights of the names removed with the tip
                                        for (name in sequenceOf(sendUserName, rcvUserName)) {
                                            // Names, colors and uids are index-aligned, so a
                                            // leading name is dropped from all three lists
                                            // together. Sender and receiver are removed only while
                                            // each leads the list.
                                            if (names?.firstOrNull() == name) {
                                                names.removeAt(0)
                                                colors?.removeAt(0)
                                                uids?.removeAt(0)
                                            }
                                        }
                                        insert(0, context.getString(R.string.live_room_private_chat_tip4))
                                    }
                                } else {
                                    val name = sendUserName
                                    // Private messages that are not tips can still begin with the
                                    // bare sender name once any "name:" prefix is gone.
                                    if (startsWith(name)) {
                                        delete(0, name.length)
                                        if (names?.firstOrNull() == sendUserName) {
                                            names.removeAt(0)
                                            colors?.removeAt(0)
                                            uids?.removeAt(0)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A user id that is missing or not numeric is stored as 0.
            val entity = LiveMessageEntity(
                roomId = roomId,
                type = message.type,
                content = text,
                names = names,
                colors = colors?.map { color ->
                    // known highlight keys are stored as RGB values
                    when (color) {
                        RedHighlight.value -> "237|72|84"
                        BlueHighlight.value -> "74|149|252"
                        else -> color
                    }
                },
                uids = uids,
                messageId = message.messageId,
                avatar = message.avatar,
                nickName = message.nickName,
                extra = message.extra?.toString(),
                attachment = message.attachment,
                rcvUserId = message.rcvUserId?.toLongOrNull() ?: 0L,
                sendUserId = message.sendUserId?.toLongOrNull() ?: 0L
            )
            liveDao.insert(entity)
            listeners.forEach { it.onMessageSaved(message) }
        }
    }

    fun postError(e: Throwable) {
        coroutineScope.launch {
            // A shared flow with no replay drops the error when nobody is collecting. Launching
            // the emit keeps callers from suspending while collectors are slow.
            errorFlow.emit(e)
        }
    }

    /**
     * A new key cancels the paging query for the previous key.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun chatMessages(keyFlow: Flow<String>): Flow<PagingData<ChatMessage>> =
        keyFlow.flatMapLatest { key -> liveDao.getMessages(roomId, key) }
            .map { pagingData -> pagingData.map { toChatMessage(it.message.id, it.detail) } }

    suspend fun toChatMessage(id: Long, detail: LiveMessageDetail): ChatMessage {
        // The stored text is already stripped; ids of 0 mean "none". A message without its own
        // id is known by its row id.
        val extra = detail.extra?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
        return ChatMessage(
            type = detail.type,
            messageId = detail.messageId ?: id.toString(),
            content = detail.content,
            names = detail.names,
            colors = detail.colors,
            uids = detail.uids,
            sendUserId = detail.sendUserId.takeIf { it != 0L }?.toString(),
            sendUserName = detail.nickName,
            avatar = detail.avatar,
            rcvUserId = detail.rcvUserId.takeIf { it != 0L }?.toString(),
            rcvUserName = detail.rcvUserName,
            extra = extra,
            attachment = detail.attachment,
        )
    }

    internal suspend fun prepareRoomSong(queueSong: QueueSong, roomSong: RoomSong) {
        // With a limit of zero or less the song has no message service; null user lists become empty.
        if (queueSong.maxLmCount > 0) {
            val liveMessageService = LiveMessageService.Factory.create(
                liveSong = roomSong,
                lmMaxCount = queueSong.maxLmCount,
                lmOn = queueSong.lmSwitch,
                lmUser = queueSong.lmUsers?.map { lmId -> fetchUserOrDefault(lmId) } ?: emptyList(),
                lmRequestUser = queueSong.reqLmUsers?.map { lmId -> fetchUserOrDefault(lmId) } ?: emptyList(),
                messageManager = messenger
            )
            setMessageService(liveMessageService)
        } else setMessageService(null)

            if (LiveMusicPredicates.usesOkePlayer(roomSong)) {
                // Looping is on only for an AIQA song while the switch is enabled, and off for every
                // other oke-player song.
                liveSdk.setLooping(SongInfo.AIQA == roomSong.info && AiqaSwitch.isEnabled())
                liveSdk.set16kBufOut(true)
            }

            if (SongInfo.AIQA == roomSong.info && AiqaSwitch.isEnabled()) {
                val game = AIQAWebRes.Game(roomSong)
                val liveSdkCallbacks = LiveSdkCallbacks.load(game)
                setCallbacks(liveSdkCallbacks)
            }

            var lrcType = roomSong.lrcType
            var lyrics: List<LyricLine> = emptyList()

            if (LiveMusicPredicates.usesOkePlayer(roomSong)) {
                // Compere songs never get a local path; others get one only when the song has no video
                // or is hidden, otherwise the player starts with a null path.
                val oldKmgData =
                    if (roomSong.info == SongInfo.Compere) null else roomSong
                        .takeIf { !it.hasVideo() || SongRules.isHidden(it) }
                val oldMusicPath = oldKmgData?.resolveSongPath()

                // Both listeners are registered before startOkePlayer, so events raised while starting
                // reach this object.
                KAudio.addHeadSetStateListener(this)
                liveSdk.setOkePlayerListener(this)

                val channelStrategy =
                    SongRules
                        .channelStrategyOf(
                            ChannelStrategy.Companion, roomSong.songChannelType
                        )

                val externalPlayerState =
                    if (roomSong.hasVideo()) ExternalPlayerState.UnStarted else ExternalPlayerState.None

                liveSdk.startOkePlayer(
                    oldMusicPath,
                    channelStrategy,
                    externalPlayerState,
                    startOffset = roomSong.takeIf { it.info == SongInfo.AIQA }?.startOffset ?: 0f
                )

                // If no lyric loads, the room's own lrcType is kept and lyrics stay empty.
                val loadedLyric = LyricHelper.loadLyric(roomSong, liveSdk)
                if (loadedLyric != null) {
                    lrcType = loadedLyric.first
                    lyrics = loadedLyric.second
                }

                if (roomSong.info == SongInfo.Compere && bgMusicDao != null && liveRepository != null) {
    //                compere
                    val compere = CompereFactory.create(
                        roomId, bgMusicDao, coroutineScope, liveSdk, liveRepository
                    )
                    setCompere(compere)
                }

                if (sessionController.hasCompere()) {
    //                gift
                    val giftHandler =
                        GiftHandler(coroutineScope, sessionController, liveDao, messenger, this::onSongStateChanged)
                    setGiftHandler(giftHandler)
                }
            }

            if (!roomSong.hasVideo()) {
                if (roomSong.isSongModeActive()) {
                    // Scoring runs only for songs without video that pass checkSongMode.
                    setScoreCalculator(ScoreCalculator())
                    scoreCalculator?.start(
                        song_id = roomSong.songId,
                        iid = roomSong.iid,
                        // the room's song type 0 maps to 1 and 2 stays 2; anything else becomes 0
                        song_type = when (roomSong.songType) {
                            0 -> 1
                            2 -> 2
                            else -> 0
                        },
                        startSingTime = liveSdk.startSingTime
                    )
                }
            } else {
                val youTubeManager =
                   if (LiveMusicPredicates.usesOkePlayer(roomSong)) {
                        createYouTubeManager(roomSong)
                    } else {
                       // Without the oke player, a hidden song or a session that is not ready stores a
                       // null manager.
                       if (SongRules.isHidden(roomSong) || !sessionController.isReady()) null
                       else createYouTubeManager(roomSong)
                    }
                setYouTubeManager(youTubeManager)
            }

            val singer = fetchUser(roomSong.uid)
            liveDao.insertSong(LiveSongHistory(roomId = roomId, songId = roomSong.songId, iid = roomSong.iid, uid = roomSong.uid, songName = roomSong.songName))
            currentSongFlow.update {
                RoomCurrentSong(
                    song = roomSong,
                    user = singer,
                    lrcType = lrcType,
                    lyric = lyrics,
                    webPlayer = externalPlayer?.surface ?: youTubeManager?.surface
                )
            }
    }

    // ---------------------------------------------------------------- session parts

    /** Builds chat and system notices for the room. */
    val messenger: LiveRoomMessenger by lazy { LiveRoomMessenger(context.resources) }

    /** Room users' profiles, cached in memory and on disk. */
    val userCache: LiveUserCache by lazy { LiveUserCache(userRepository, coroutineScope, liveDao, context.resources) }

    /** The queued songs the session knows, by queue id. */
    val songs: KeyedSyncList<Long, RoomSong> = SongCacheFactory()

    /** The room's current song (null between songs). */
    val currentSongFlow = MutableStateFlow<LiveCurrentSong?>(null)

    /** The room's info, state, queued songs and users, shared by every LiveRoom over this session. */
    val infoFlow = MutableStateFlow(LivePageInfo())
    val stateFlow = MutableStateFlow(RoomState(roomId = roomId))
    val queueFlow = MutableStateFlow<List<LiveSong>>(emptyList())
    val usersFlow = MutableStateFlow<List<LiveUser>>(emptyList())

    /** The song player as the page sees it. */
    val playerState = MutableStateFlow(DefaultPlayerStateFactory())

    /** The gift value the current song has received (while a compere hosts). */
    val songGiftValue = MutableStateFlow(0)

    /** Incoming room messages, after the sender's avatar is filled in. */
    internal val messageFlow = MutableSharedFlow<LiveMessage>(extraBufferCapacity = 64)

    /** Entrance (car / title) animations to show. */
    val carAnimations = MutableSharedFlow<CarAnimation>(extraBufferCapacity = 16)

    /** Messages waiting to be sent together (FlushPendingTask). */
    internal val pendingMessages = mutableListOf<ChatMessage>()

    /** The LiveRoom that hears the SDK for this session (OkeLiveRoom.listen); null when none does. */
    @Volatile
    var room: LiveRoom? = null

    var messageService: LiveMessageService? = null
        private set
    var callbacks: LiveSdkCallbacks? = null
        private set
    /** The compere (host BGM) player, null while none is built. */
    val compereFlow = MutableStateFlow<MicSeat?>(null)
    val compere: MicSeat? get() = compereFlow.value
    var giftHandler: GiftHandler? = null
        private set
    var scoreCalculator: ScoreCalculator? = null
        private set
    var youTubeManager: PlaybackSource? = null
        private set
    /** An external player the page attached (e.g. a web video player), preferred over [youTubeManager]. */
    var externalPlayer: PlaybackSource? = null

    private val users = ConcurrentHashMap<Long, LiveUser>()
    private val managers = ConcurrentHashMap.newKeySet<String>()

    /** The room owner's id (0 = unknown). */
    @Volatile
    var ownerId: Long = 0

    init {
        RoomSong.songDir = File(context.filesDir, "songs")
    }

    fun setMessageService(service: LiveMessageService?) {
        if (messageService !== service) messageService?.release()
        messageService = service
    }

    fun setCallbacks(callbacks: LiveSdkCallbacks?) {
        if (this.callbacks !== callbacks) this.callbacks?.release()
        this.callbacks = callbacks
    }

    fun setCompere(player: MicSeat?) {
        compereFlow.value = player
        sessionController.setCompere(player)
    }

    fun setGiftHandler(handler: GiftHandler?) {
        giftHandler = handler
        songGiftValue.value = 0
    }

    fun setScoreCalculator(calculator: ScoreCalculator?) {
        scoreCalculator?.stop()
        scoreCalculator = calculator
    }

    /** A player for a video song: the video's picture with its own clock. */
    fun createYouTubeManager(song: RoomSong): PlaybackSource =
        VideoPlaybackSource(context, song.videoId, song.takeIf { it.info == SongInfo.AIQA }?.startOffset ?: 0f)

    fun setYouTubeManager(manager: PlaybackSource?) {
        youTubeManager = manager
    }

    /** The gift value of the current song changed. */
    fun onSongStateChanged(giftValue: Int) {
        songGiftValue.value = giftValue
    }

    internal suspend fun emitError(e: Throwable) {
        errorFlow.emit(e)
        listeners.forEach { it.onError(e) }
    }

    fun addListener(listener: LiveEventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LiveEventListener) {
        listeners.remove(listener)
    }

    // ---------------------------------------------------------------- users

    /** The user's profile: from memory, else from the server (null when it can't be had). */
    suspend fun fetchUser(uid: Long?): LiveUser? {
        if (uid == null || uid <= 0) return null
        users[uid]?.let { return it }
        val user = userRepository.getKtvRoomUserBaseInfo(roomId, uid).getOrNull() ?: return null
        users[uid] = user
        return user
    }

    /** The user's profile, or a placeholder with just the id while it can't be had. */
    suspend fun fetchUserOrDefault(uid: Long): LiveUser =
        fetchUser(uid) ?: LiveSongUser(uid, uid.toString(), "", null, null)

    /**
     * The room member's user: from its cached profile data when given (and newer than what is
     * known), else from memory or the server; null when unknown.
     */
    suspend fun updateItem(userId: Long, context: RoomContext?): LiveUser? {
        if (context != null) liveSdk.getUser(userId)?.let { it.userData = context.bytes; it.version = context.version }
        return fetchUser(userId)
    }

    /** Remembers a user's profile (e.g. from a message or the room's user list). */
    fun putUser(user: LiveUser) {
        if (user.uid > 0) users[user.uid] = user
    }

    fun cachedUser(uid: Long): LiveUser? = users[uid]

    // ---------------------------------------------------------------- LiveActions

    override fun isMicOn(): Boolean = liveSdk.isMicOn

    override fun getUserIndex(uid: Long): Int = liveSdk.getUsers().indexOfFirst { it.userId == uid }

    override fun getCurrentUserInfo(): LiveUser? {
        val uid = ServerClock.uid.takeIf { it > 0 } ?: sessionController.userId
        if (uid <= 0 || liveSdk.getUser(uid) == null) return null
        return users[uid] ?: LiveSongUser(uid, sessionController.userName, sessionController.userAvatar, null, null)
    }

    override fun getBadgeForLevel(level: Int): LiveBadge = RuntimeConfig.badgeForLevel(level) ?: LiveBadge(level = level)

    override fun getBadgeForIcon(levelIcon: String): LiveBadge = RuntimeConfig.badgeForIcon(levelIcon) ?: LiveBadge()

    override fun getUserRole(usrId: String): LiveRole = when {
        ownerId != 0L && usrId == ownerId.toString() -> LiveRole.OwnerRole
        managers.contains(usrId) -> LiveRole.ManagerRole
        else -> LiveRole.MemberRole
    }

    /** On the mic: the current song's singer or one of its chorus singers. */
    override fun isUserOnSeat(userId: String): Boolean {
        val song = currentSongFlow.value ?: return false
        val uid = userId.toLongOrNull() ?: return false
        return song.uid == uid || (song as? RoomCurrentSong)?.chorusUids?.contains(uid) == true
    }

    override fun updateUserRole(userId: String, addOrDel: Boolean) {
        if (addOrDel) managers.add(userId) else managers.remove(userId)
    }

    /** Sends the message to the room (or to [tgtIds]) and keeps it in the chat store. */
    override fun sendLiveMsg(msg: ChatMessage, flag: Flag, vararg tgtIds: Long) {
        liveSdk.sendMsg(GsonProvider.toJson(msg).toByteArray(Charsets.UTF_8), flag.value, *tgtIds)
        if (msg.type in STORED_TYPES) saveMessage(msg)
    }

    // ---------------------------------------------------------------- SDK callbacks

    override fun onHeadSetStateChanged(on: Boolean) {
        callbacks?.onHeadsetChanged(on)
    }

    override fun onOkePlayerStateChange(state: OkePlayerState) {
        playerState.update {
            it.copy(
                playing = state == OkePlayerState.Playing,
                paused = state == OkePlayerState.Paused,
                state = state.ordinal,
            )
        }
        if (state == OkePlayerState.Stopped) scoreCalculator?.stop()
    }

    override fun onStreamPlayerPlayTimeChange(time: Float) {
        playerState.update { it.copy(position = time) }
    }

    override fun onStreamPlayerStateChange(state: OkePlayerState, error: Float) {
        if (state == OkePlayerState.Error) postError(IllegalStateException("stream player error $error"))
    }

    /** Ends the session: stops the player and the song's helpers, leaves the room, cancels the work. */
    internal fun shutdown() {
        KAudio.removeHeadSetStateListener(this)
        liveSdk.setOkePlayerListener(null)
        setScoreCalculator(null)
        setCallbacks(null)
        setMessageService(null)
        setCompere(null)
        giftHandler = null
        sessionController.setReady(false)
        currentSongFlow.value = null
        liveSdk.release()
        listeners.forEach { it.onReleased() }
        coroutineScope.cancel()
    }

    companion object {
        /** Message types kept in the chat store when sent. */
        internal val STORED_TYPES = setOf(
            MessageType.TEXT, MessageType.SYSTEM, MessageType.GIFT, MessageType.PRIVATE_CHAT,
            MessageType.CAR, MessageType.PRIORITY,
        )

        /** The session every LiveRoom shares; null when none is open. */
        @Volatile
        @JvmStatic
        var instance: OkeLiveSdk? = null

        /** How many holders share [instance] (each LiveRoom handed out is one). */
        @Volatile
        @JvmStatic
        var sdkCount: Int = 0

        val isMicOn: Boolean
            get() = instance?.isMicOn() ?: false

        /** The shared session, one more reference to it; [create] builds it when none is open. */
        @JvmStatic
        fun obtain(create: () -> OkeLiveSdk): OkeLiveSdk = synchronized("OkeLiveSdk") {
            val current = instance
            if (current != null) {
                sdkCount++
                current
            } else {
                create().also {
                    instance = it
                    sdkCount = 1
                }
            }
        }

        /** Ends the session (ReleaseSdkAction, when the last reference is dropped or on force). */
        @JvmStatic
        fun shutdown(sdk: OkeLiveSdk) {
            sdk.shutdown()
            sdkCount = 0
        }

        @JvmStatic
        fun getCoroutineScope(sdk: OkeLiveSdk): CoroutineScope = sdk.coroutineScope

        /** The entry shown for system or unknown senders. */
        @JvmStatic
        fun getSystemUser(sdk: OkeLiveSdk): LiveUser =
            LiveSongUser(0, sdk.context.getString(R.string.system), "", null, null)

        @JvmStatic
        suspend fun fetchUser(sdk: OkeLiveSdk, scope: CoroutineScope, uid: Long?): LiveUser? = sdk.fetchUser(uid)

        @JvmStatic
        fun buildCarInfo(sdk: OkeLiveSdk, user: LiveUser): CarDisplayInfo {
            sdk.putUser(user)
            return CarDisplayInfo(
                userId = user.uid,
                userName = user.userName,
                userAvatar = user.userAvatar,
                carId = user.drivingCarId ?: user.carId,
                carName = user.carName,
                carUrl = user.carUrl,
            )
        }

        @JvmStatic
        suspend fun showCarAnimation(sdk: OkeLiveSdk, animation: CarAnimation) {
            sdk.carAnimations.emit(animation)
        }

        @JvmStatic
        fun getPendingMessages(sdk: OkeLiveSdk): MutableList<ChatMessage> = sdk.pendingMessages

        @JvmStatic
        fun getMessageFlow(sdk: OkeLiveSdk): MutableSharedFlow<LiveMessage> = sdk.messageFlow

        /** Sends the messages to the whole room, in order. */
        @JvmStatic
        fun sendAll(sdk: OkeLiveSdk, messages: List<ChatMessage>) {
            messages.forEach { sdk.sendLiveMsg(it, LiveSdkFacade.FLAG_ALL) }
        }
    }
}
