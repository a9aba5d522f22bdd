package com.app.hero.ui.page.live.utils

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import util.AudioVolumeUtils
import cache.LiveCache
import check.SongCheck
import com.app.hero.model.ChatMessage
import com.app.hero.model.GSON
import com.app.hero.model.LiveSong
import com.app.hero.model.SongCategory
import com.app.hero.model.SongInfo
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.toJson
import com.app.hero.model.toJsonObject
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveBadge
import com.mir.okelive.OkeLiveListener
import coroutine.launchOnState
import database.LiveSongDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import liveroom.LevelInfo
import liveroom.LiveMsgInfo
import liveroom.QueueSong
import model.ChatSession
import model.PrivateMessage
import logging.Logger
import media.EffectPlayer
import media.MediaPlayerManager
import mediator.LiveBaseMediator
import repository.LiveSongRepo
import com.app.hero.ui.page.live.utils.SongInfoSource
import java.util.ArrayList

/**
 * Bridges the LiveBaseMediator callbacks to the LiveRoom held in the companion's sdk. When no room
 * is attached, most methods quietly return a default: false, null, 0 or no action.
 */
class LiveManagerMediator : LiveBaseMediator(),
    SongEventSource.Listener {

    /**
     * Set by attach and cleared by detach; while it is null, online counts read 0 and queue songs
     * carry no record ids.
     */
    private var songDao: LiveSongDao? = null

    /**
     * Needed by checkSong; without it checkSong answers false at once.
     */
    private var songRepo: LiveSongRepo? = null

    /**
     * Created on first use, which is either the first private message in dispatch or a
     * markPrivateChatRead call.
     */
    private val chatPrivate by lazy { PrivateChatManager() }

    /**
     * replay = 1 lets a collector that subscribes late still get the latest session list at once.
     */
    private val privateChatFlow = MutableSharedFlow<ArrayList<ChatSession>>(replay = 1)
    val privateChatState: SharedFlow<ArrayList<ChatSession>> = privateChatFlow.asSharedFlow()

    /**
     * The sdk is stored in the companion before this mediator is registered as its listener, so a
     * callback that arrives during registration already finds a non-null sdk.
     */
    fun attach(
        scope: CoroutineScope,
        sdk: LiveRoom,
        dao: LiveSongDao,
        repo: LiveSongRepo,
    ) {
        LiveManagerMediator.sdk = sdk
        sdk.registerListener(this)
        songDao = dao
        songRepo = repo
        // LaunchCoroutine runs in the caller's scope, so cancelling that scope also cancels it.
        scope.launch { LaunchCoroutine(sdk, this@LiveManagerMediator).run { invoke() } }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun detach() {
        songDao = null
        sdk?.unregisterListener(this)
        sdk = null
        songRepo = null
        LiveBaseMediator.resetState()
        GlobalScope.launch(Dispatchers.Default) {
            try {
                // DetachTask must finish on Main before the recorder, cache and players are
                // released on Default. An exception at any step skips the steps after it and is
                // only logged.
                withContext(Dispatchers.Main) {
                    DetachTask(this@LiveManagerMediator).run()
                }
                stopRecord()
                LiveCache.clear()
                MediaPlayerManager.getInstance().release()
                releasePlayer()
                EffectPlayer.stop()
            } catch (e: Exception) {
                Logger.error(e, "detach")
            }
        }
    }

    /**
     * Reads the current room state and changes only one field before writing it back. isGift true
     * sets giftVisible; false sets comboGiftVisible.
     */
    override fun updateGiftVisible(isGift: Boolean, visible: Int) {
        val sdk = sdk ?: return
        val current = sdk.roomState.value
        val next =
            if (isGift) {
                current.giftVisibleState.copy(giftVisible = visible)
            } else {
                current.giftVisibleState.copy(comboGiftVisible = visible)
            }
        sdk.updateRoomState(current.copy(giftVisibleState = next))
    }

    /**
     * Comparing with true turns a missing sdk or room state into false.
     */
    override fun isSongLoaded(): Boolean = true == sdk?.roomState?.value?.isLoaded()

    override fun isCurrentCompere(): Boolean {
        val current = sdk?.currentSong?.value ?: return false
        // Both checks must pass: the current entry must be a song, and its info must be Compere.
        return SongInfoSource.isSong(current) && current.info == SongInfo.Compere
    }

    override fun isSdkReady(): Boolean = sdk != null

    override fun changeBackground(aBgId: String?) {
        // Passes true as the second argument. clearBackground below leaves that argument at
        // setBackground's default.
        sdk?.setBackground(aBgId, true)
    }

    override fun clearBackground(aBgId: String?) {
        sdk?.setBackground(aBgId)
    }

    override fun setVolume(aValue: Float) {
        sdk?.setMusicVolume(aValue)
    }

    override fun hasCurrentSong(): Boolean {
        val current = sdk?.currentSong?.value ?: return false
        return SongInfoSource.isSong(current)
    }

    override fun handleRoomInfoUpdate(info: QueueSong?) {
        // A null info is ignored; anything else is converted through toSongLive before it goes to
        // the sdk.
        if (info == null) return
        sdk?.updateSong(info.toSongLive())
    }

    override fun handleRoomInfo(info: QueueSong?) {
        handleRoomInfoUpdate(info)
    }

    override fun setLiveMute(on: Boolean) {
        sdk?.setMuted(on)
    }

    override fun sendMsgToUsers(
        info: LiveMsgInfo?,
        toUsers: LongArray,
    ) {
        // A null info, or one whose JSON does not parse into a ChatMessage, sends nothing. The
        // spread operator passes each target id into the vararg tgtIds.
        if (info == null) return
        val message = parseInfoJson(info) ?: return
        sdk?.sendLiveMsg(message, tgtIds = *toUsers)
    }

    override fun sendMsg(info: LiveMsgInfo?) {
        if (info == null) return
        val message = parseInfoJson(info) ?: return
        sdk?.sendLiveMsg(message)
    }

    override fun sendRoomMsg(info: LiveMsgInfo?) {
        if (info == null) return
        val message = parseInfoJson(info) ?: return
        // Same as sendMsg, except that FLAG_ALL is passed as the second argument.
        sdk?.sendLiveMsg(message, LiveSdkFacade.FLAG_ALL)
    }

    /**
     * Blocks the calling thread until RoomInfoTask finishes on Default.
     */
    override fun getRoomInfo(): String? = runBlocking(Dispatchers.Default) {
        RoomInfoTask().run()
    }

    override fun getOnlineCount(): Int = runBlocking(Dispatchers.Default) {
        // Takes only the first value of the count flow, and blocks until it arrives; with no dao
        // the result is 0.
        songDao?.countFlow()?.first() ?: 0
    }

    override fun onSongPlayed(
        aSongId: Long,
        aDuration: Long,
        count: Int,
    ) {
        // Blocks the caller until SongPlayedTask completes; songDao may be null here.
        runBlocking {
            SongPlayedTask(aSongId, songDao).run()
        }
    }

    /**
     * Returns true for JSON and message events, and false for every song event, whether or not
     * onSongChanged ran.
     */
    override suspend fun dispatch(event: SongEventSource.Event): Boolean {
        when (event) {
            is SongEventSource.Event.JsonEvent -> {
                // When toJsonObject yields null, the lottery manager is not called.
                event.jsonElement.toJsonObject()?.let {
                    lotteryManager.onLotteryMessage(it)
                }
            }

            is SongEventSource.Event.MessageEvent -> {
                // The message is turned into JSON and read back as a LiveMsgInfo. If that gives
                // null, none of the three steps below run. Otherwise the chat manager gets a
                // PrivateMessage built from the original message, and the whole session list is
                // emitted after it.
                LiveMsgInfo.fromJson(
                    event.message.toJson()
                )?.let {
                    handlePrivateMessage(it)
                    chatPrivate.onPrivateMessage(event.message.toPrivateMessage())
                    privateChatFlow.emit(chatPrivate.getSessions())
                }
            }

            is SongEventSource.Event.SongEvent -> {
                // Only entries that SongInfoSource accepts as songs trigger onSongChanged, with
                // their queue id.
                event.liveSong
                    .takeIf { SongInfoSource.isSong(it) }
                    ?.let { onSongChanged(it.queueId) }
                return false
            }
        }
        return true
    }

    override fun isUserOnMic(userId: String?): Boolean {
        if (userId == null) return false
        return sdk?.isUserOnSeat(userId) ?: false
    }

    override fun getLevelInfoByIcon(lvIconUrl: String?): LevelInfo? {
        if (lvIconUrl == null) return null
        return sdk?.getBadgeForIcon(lvIconUrl)?.toLevelInfo()
    }

    override fun getLevelInfo(lv: Int): LevelInfo? {
        return sdk?.getBadgeForLevel(lv)?.toLevelInfo()
    }

    /**
     * Returns 0 for a null icon, a missing sdk or an icon with no badge.
     */
    override fun getLevelValue(lvIconUrl: String?): Int {
        if (lvIconUrl == null) return 0
        return sdk?.getBadgeForIcon(lvIconUrl)?.level ?: 0
    }

    override fun getQueueSong(key: Long): QueueSong? {
        // Non-positive keys return null without asking the sdk.
        if (key <= 0L) return null
        return sdk?.findSong(key)?.toQueueSong()
    }

    override fun toSongLiveByUser(userId: String?): QueueSong? {
        if (userId == null) return null
        return sdk?.findSongByUser(userId)?.toQueueSong()
    }

    override fun onRecordIsOpend() {
        // The recorder is told first; then the sdk's current music volume is applied again.
        getLiveAudioManager()?.recorder?.onRecordOpened()
        sdk?.let { AudioVolumeUtils.applyVolume(it.getMusicVolume()) }
    }

    override fun onUpdateCacheUserInfo(longs: LongArray?) {
        // Raw data is forwarded only when the sdk also implements OkeLiveListener; otherwise the
        // call is ignored.
        val module = sdk as? OkeLiveListener ?: return
        module.onUpdateCacheUserInfo(longs)
    }

    override fun onRecvRawMsg(data: ByteArray?) {
        val module = sdk as? OkeLiveListener ?: return
        module.onRecvMsg(data, null)
    }

    override fun getUserNickname(userId: String?): String? {
        // A non-numeric id such as "abc" gives null without any lookup; otherwise this blocks
        // until getUserInfo returns.
        val uid = userId?.toLongOrNull() ?: return null
        val info = runBlocking { getUserInfo(uid) } ?: return null
        return info.userName
    }

    override fun isUserOffline(userId: String?): Boolean {
        if (userId == null) return false
        val uid = userId.toLongOrNull() ?: return false
        // Only a known online value of false counts as offline. A null id, a non-numeric id or an
        // unknown status all give false.
        val online = runBlocking { getUserOnline(uid) } ?: return false
        return !online
    }

    override fun checkSong(
        activity: Activity,
        song: SongCheck,
        result: (Boolean) -> Unit,
    ) {
        // result(false) is called synchronously when the activity is not a ComponentActivity or no
        // repo is attached. Otherwise the check runs in the activity's lifecycleScope, so it is
        // cancelled when the activity is destroyed.
        val activityInstance = activity as? ComponentActivity ?: return result(false)
        val repoInstance = songRepo ?: return result(false)
        activityInstance.lifecycleScope.launch {
            SongAiqaCoroutine(result, song, repoInstance).run()
        }
    }

    override fun markPrivateChatRead(
        scope: CoroutineScope,
        userId: String,
    ) {
        // The matching session's unreadCount is set to 0 in place, and the list is emitted again.
        // A SharedFlow delivers even an unchanged instance. If no chatId matches, nothing is
        // emitted.
        scope.launch(Dispatchers.Default) {
            val list = chatPrivate.getSessions()
            val chat = list.firstOrNull { it.chatId == userId } ?: return@launch
            chat.unreadCount = 0
            privateChatFlow.emit(list)
        }
    }

    private fun parseInfoJson(info: LiveMsgInfo): ChatMessage? {
        val jsonObj = LiveMsgInfo.getJson(info)
        // Any Throwable from Gson is logged and turned into null, so the send methods drop the
        // message instead of throwing.
        return try {
            GSON.fromJson(jsonObj, ChatMessage::class.java)
        } catch (e: Throwable) {
            Logger.error(e, "fromJsonSafely")
            null
        }
    }

    override fun notifyCurrentSong(type: Int) {
        // Nothing is sent when there is no sdk, or when the current entry is not a song; type is
        // passed to notifySong unchanged.
        val sdk = sdk ?: return
        val songInfo =
            sdk.currentSong.value
                ?.takeIf { SongInfoSource.isSong(it) }
                ?: return
        notifySong(
            type,
            songInfo.queueId,
            songInfo.userId,
            songInfo.songName,
            songInfo.songArtist,
        )
    }

    /** A private chat message as PrivateChatManager keeps it. */
    private fun LiveMessage.toPrivateMessage() =
        PrivateMessage().also {
            it.senderId = getSendUserId()
            it.senderName = getSendUserName()
            it.senderAvatar = getSendUserIcon()
            it.receiverId = getRcvUserId()
            it.receiverName = getRcvUserName()
            it.content = getContent()
        }

    /**
     * Copies each badge field one-to-one into a new LevelInfo.
     */
    private fun LiveBadge.toLevelInfo() =
        LevelInfo().also {
            it.medalUrl = medalUrl
            it.name = name
            it.iconUrl = iconUrl
            it.minValue = minValue
            it.bgUrl = bgUrl
            it.maxValue = maxValue
            it.color = color
            it.frameUrl = frameUrl
        }

    private fun LiveSong.toQueueSong(): QueueSong {
        // Record ids are looked up only when the room state has recording enabled. The lookup
        // blocks on Default, turns each id into a string and falls back to an empty list when no
        // dao is attached.
        val shouldQueryRecords = sdk?.roomState?.value?.isRecordEnabled() == true
        val recordIds =
            if (shouldQueryRecords) {
                runBlocking(Dispatchers.Default) {
                    songDao
                        ?.getRecordIds(queueId)
                        ?.map { it.toString() }
                        ?: emptyList()
                }
            } else {
                emptyList()
            }
        return QueueSong().also { queueSong ->
            queueSong.setQueueId(queueId)
            queueSong.setRecordIds(ArrayList(recordIds))
            queueSong.setSongId(songId)
            queueSong.setSongName(songName)
            queueSong.setSongType(songType)
            queueSong.extraInfo = extraInfo
            queueSong.showSingTime = this.showSingTime
        }
    }

    /**
     * Nulls become defaults: songId "0", empty strings for names and video id. singType maps
     * Present to Compere, AIQA to AIQA, anything else to Normal; the queue id becomes the id.
     */
    private fun QueueSong.toSongLive(): SongLive {
        // songCategory is always Normal, and ytOffset is converted to Float.
        return SongLive(
            songItem =
                SimpleSongItem(
                    songId = songId ?: "0",
                    songName = songName ?: "",
                    songArtist = songArtist ?: "",
                    songType = songType,
                    lrcType = lrcType,
                    ytVideoId = ytVideoId ?: "",
                    ytOffset = ytOffset.toFloat(),
                    ytBackup = ytBackup,
                    questionWebZipUrl = questionWebZipUrl,
                    questionWebZipVersion = questionWebZipVersion,
                    recommend = recommend,
                    showTime = showTime,
                ),
            songCategory = SongCategory.Normal,
            songInfo =
                when (singType) {
                    // For example, a singType equal to the Present value becomes Compere, which
                    // isCurrentCompere later checks for.
                    QueueSong.QueueSingType.QueueSingType_Present.value -> SongInfo.Compere
                    QueueSong.QueueSingType.QueueSingType_AIQA.value -> SongInfo.AIQA
                    else -> SongInfo.Normal
                },
            id = queueId,
            isLocked = lockState,
            extraPrice = extraPrice,
            createTime = createTime,
            showTime = showSingTime,
        )
    }

    /**
     * The defaults match the null fallbacks in toSongLive. songTips is not part of SongItem and is
     * never set by toSongLive.
     */
    private data class SimpleSongItem(
        override val songId: String = "0",
        override val songName: String = "",
        override val songArtist: String = "",
        override val songType: Int = 0,
        override val lrcType: Int = 0,
        override val ytVideoId: String = "",
        override val ytOffset: Float = 0f,
        override val ytBackup: Int = 0,
        override val questionWebZipUrl: String? = null,
        override val questionWebZipVersion: Int = 0,
        override val recommend: String? = null,
        val songTips: String? = null,
        override val showTime: Boolean = true,
    ) : SongItem

    /**
     * Being static, sdk is shared by every mediator instance; only attach and detach change it,
     * through the private setter.
     */
    companion object {
        /**
         * Renaming the property getter to currentSdk on the JVM avoids a clash with the explicit
         * getSdk() function below.
         */
        @get:JvmName("currentSdk")
        var sdk: LiveRoom? = null
            private set

        /** The attached room, for the Fetch and Insert coroutines. */
        @JvmStatic
        fun getSdk(): LiveRoom? = sdk

        @JvmStatic
        fun startRoomIfNeeded(activity: ComponentActivity) {
            // Only a live page, or any page while a room is attached, needs the setup.
            if (activity is LiveActivity || sdk != null) {
                // The setup coroutine is handed to launchOnState with the RESUMED state and this
                // activity.
                activity.launchOnState(Lifecycle.State.RESUMED) {
                    LiveSetupCoroutine(activity).run()
                }
            }
        }
    }
}
