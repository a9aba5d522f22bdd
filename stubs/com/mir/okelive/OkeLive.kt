// Stand-in for the native karaoke live SDK engine (com.mir.okelive.OkeLive). It has no network and
// no audio: it keeps what the app hands it (the room, the song queue, the users, the messages it
// sends, the shared lyrics, the player's settings and state) so the app can read back what it did,
// and it tells its listeners about each change the way the real engine reports them.
package com.mir.okelive

import com.mir.mp3code.ChannelStrategy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class OkeLive {

    /** A message the app sent: its bytes, the send flag and the target user ids (empty = room). */
    class SentMessage(val data: ByteArray, val flag: Int, val targets: LongArray) {
        val text: String get() = String(data, Charsets.UTF_8)
    }

    private val listeners = CopyOnWriteArraySet<OkeLiveListener>()
    private val queue = CopyOnWriteArrayList<QueueSong>()
    private val users = CopyOnWriteArrayList<QueueUser>()
    private val sent = CopyOnWriteArrayList<SentMessage>()
    private val lyrics = CopyOnWriteArrayList<ByteArray>()

    @Volatile private var selfUserId: Long = 0
    @Volatile var isEntered: Boolean = false
        private set

    // player settings and state
    @Volatile private var okePlayerListener: OkePlayerListener? = null
    @Volatile var playerState: OkePlayerState = OkePlayerState.Idle
        private set
    /** Play position in seconds. */
    @Volatile var playTime: Float = 0f
        private set
    /** Wall-clock time (ms) at which the current song started, 0 when none. */
    @Volatile var startSingTime: Long = 0L
        private set
    @Volatile var isMuted: Boolean = false
    @Volatile var musicVolume: Float = 1f
    @Volatile var micVolume: Float = 1f
        private set
    @Volatile var isMicOn: Boolean = false

    fun addListener(listener: OkeLiveListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OkeLiveListener) {
        listeners.remove(listener)
    }

    /** Enters a room as the given user; the user joins the user list. */
    fun enterRoom(roomId: Int, self: QueueUser) {
        this.selfUserId = self.userId
        isEntered = true
        addUser(self)
        listeners.forEach { it.onEnterSuccess() }
    }

    fun exitRoom() {
        if (!isEntered) return
        isEntered = false
        stopOkePlayer()
        users.firstOrNull { it.userId == selfUserId }?.let { removeUser(it.userId) }
    }

    /** A lost connection: the room stays but the listeners hear of it. */
    fun disconnect() {
        listeners.forEach { it.onDisConnected() }
    }

    // ---- users ----
    fun addUser(user: QueueUser) {
        users.removeAll { it.userId == user.userId }
        users.add(user)
        listeners.forEach { it.onUpdateCacheUserInfo(longArrayOf(user.userId)) }
    }

    fun removeUser(userId: Long): QueueUser? {
        val user = users.firstOrNull { it.userId == userId } ?: return null
        users.remove(user)
        listeners.forEach { it.onUserExit(user) }
        return user
    }

    fun getUsers(): List<QueueUser> = users.toList()

    fun getUser(userId: Long): QueueUser? = users.firstOrNull { it.userId == userId }

    // ---- song queue ----
    fun addSong(song: QueueSong) {
        queue.removeAll { it.iid == song.iid }
        queue.add(song)
        val user = getUser(song.userId)
        listeners.forEach { it.onSongAdd(song, user) }
        listeners.forEach { it.onGetSongCount(queue.size.toShort()) }
    }

    fun removeSong(iid: Long): QueueSong? {
        val song = queue.firstOrNull { it.iid == iid } ?: return null
        queue.remove(song)
        val user = getUser(song.userId)
        listeners.forEach { it.onDeleteUser(user, getUser(selfUserId)) }
        listeners.forEach { it.onGetSongCount(queue.size.toShort()) }
        return song
    }

    /** Moves the entry to the index (clamped to the queue). */
    fun moveSong(iid: Long, index: Int) {
        val song = queue.firstOrNull { it.iid == iid } ?: return
        queue.remove(song)
        queue.add(index.coerceIn(0, queue.size), song)
        listeners.forEach { it.onMoveSong(song, getUser(song.userId)) }
    }

    fun clearQueue() {
        queue.clear()
        listeners.forEach { it.onGetSongCount(0) }
    }

    fun getQueue(): List<QueueSong> = queue.toList()

    // ---- messages ----
    /** Sends a message to the room (no targets) or to the given users; the engine keeps a copy. */
    fun sendMsg(data: ByteArray, flag: Int, vararg targets: Long) {
        sent.add(SentMessage(data, flag, targets))
    }

    fun getSentMessages(): List<SentMessage> = sent.toList()

    /** A message arriving from the room: handed to the listeners as the engine would. */
    fun receiveMsg(data: ByteArray, from: QueueUser?) {
        listeners.forEach { it.onRecvMsg(data, from) }
    }

    // ---- external audio source (PCM the app decodes, e.g. the web game's audio) ----
    /** What the engine pulled from the external source, and the source's (sample rate, channels). */
    val externalAudio = java.io.ByteArrayOutputStream()
    @Volatile var externalFormat: Pair<Int, Int>? = null

    /** Opens the external source: the engine pulls 10 ms frames from [pull] on its own thread until it returns < 0. */
    fun openExternalSource(sampleRate: Int, channels: Int, pull: (java.nio.ByteBuffer, Long) -> Int) {
        externalFormat = sampleRate to channels
        kotlin.concurrent.thread(isDaemon = true) {
            val frame = java.nio.ByteBuffer.allocate(sampleRate / 100 * channels * 2)
            do {
                frame.clear()
                val n = pull(frame, 100)
                synchronized(externalAudio) { externalAudio.write(frame.array(), 0, frame.position()) }
            } while (n >= 0)
        }
    }

    // ---- lyrics ----
    fun shareLyric(data: ByteArray) {
        lyrics.add(data)
    }

    fun getSharedLyrics(): List<ByteArray> = lyrics.toList()

    // ---- player ----
    fun setLooping(looping: Boolean) {}

    fun set16kBufOut(on: Boolean) {}

    fun setOkePlayerListener(listener: OkePlayerListener?) {
        okePlayerListener = listener
    }

    // ---- host background music ----
    @Volatile var bgMusicId: String? = null
        private set
    @Volatile var bgMusicUrl: String? = null
        private set
    @Volatile var isBgMusicPlaying: Boolean = false
        private set
    private var bgStartedAt = 0L
    private var bgPlayedBefore = 0L

    /** Position of the background music in ms. */
    val bgMusicPosition: Int
        get() = synchronized(this) {
            (bgPlayedBefore + if (isBgMusicPlaying) System.currentTimeMillis() - bgStartedAt else 0L).toInt()
        }

    fun playBgMusic(id: String, url: String) = synchronized(this) {
        bgMusicId = id
        bgMusicUrl = url
        bgPlayedBefore = 0
        bgStartedAt = System.currentTimeMillis()
        isBgMusicPlaying = true
    }

    fun pauseBgMusic() = synchronized(this) {
        if (!isBgMusicPlaying) return@synchronized
        bgPlayedBefore += System.currentTimeMillis() - bgStartedAt
        isBgMusicPlaying = false
    }

    fun resumeBgMusic() = synchronized(this) {
        if (isBgMusicPlaying || bgMusicId == null) return@synchronized
        bgStartedAt = System.currentTimeMillis()
        isBgMusicPlaying = true
    }

    fun stopBgMusic() = synchronized(this) {
        bgMusicId = null
        bgMusicUrl = null
        bgPlayedBefore = 0
        isBgMusicPlaying = false
    }

    fun setMicVolume(volume: Float) {
        micVolume = volume
    }

    internal fun startPlayer(path: String?, strategy: ChannelStrategy, state: ExternalPlayerState, startOffset: Float) {
        playTime = startOffset
        startSingTime = System.currentTimeMillis() - (startOffset * 1000).toLong()
        changeState(OkePlayerState.Playing)
    }

    fun pauseOkePlayer() {
        if (playerState == OkePlayerState.Playing) changeState(OkePlayerState.Paused)
    }

    fun resumeOkePlayer() {
        if (playerState == OkePlayerState.Paused) changeState(OkePlayerState.Playing)
    }

    fun stopOkePlayer() {
        if (playerState == OkePlayerState.Idle || playerState == OkePlayerState.Stopped) return
        startSingTime = 0L
        changeState(OkePlayerState.Stopped)
    }

    /** The player clock moved (the native player reports this about every 100 ms). */
    fun updatePlayTime(time: Float) {
        playTime = time
        okePlayerListener?.onStreamPlayerPlayTimeChange(time)
        listeners.forEach { it.onStramPlayerPlayTimeChanged(time) }
    }

    private fun changeState(state: OkePlayerState) {
        playerState = state
        okePlayerListener?.onOkePlayerStateChange(state)
        listeners.forEach { it.onReceiveOkPlayerState(state.ordinal, playTime) }
    }

    /** Stops everything and forgets the room. */
    fun release() {
        exitRoom()
        okePlayerListener = null
        listeners.clear()
        queue.clear()
        users.clear()
    }
}

/**
 * Starts the engine's song player on a local file (null path = stream only) with a channel strategy,
 * the external-player state and a start offset in seconds.
 */
fun OkeLive.startOkePlayer(
    path: String?,
    strategy: ChannelStrategy,
    state: ExternalPlayerState,
    startOffset: Float = 0f,
) {
    startPlayer(path, strategy, state, startOffset)
}
