/*
 * Connects a live room to a web page loaded into a command dispatcher, and turns the page's calls
 * into playback, speech-recognition, clock and song actions. On construction it registers two
 * JavaScript interfaces and loads the page, either from a downloaded, unzipped bundle or from a
 * fallback URL. Calls from the page come in through handleJsCall, and each reply or room event
 * goes back to the page as a JSON map through runInWebView. Room joins, kicks and chat messages
 * wait in an unbounded channel until the page sends Init, which starts a timeline coroutine; that
 * coroutine holds each message until the room position reaches its kliveTime. All work runs in one
 * supervisor scope on the main dispatcher, and release cancels it and tears down speech, the
 * dispatcher and the cache.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ChatMessage
import account.UserSession
import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import appinfo.AppConfig
import com.app.hero.model.LiveSong
import com.app.hero.model.toJson
import com.app.hero.ui.page.live.song.SongAIQA
import download.ResourceDownloader
import util.StreamUtils
import helpers.copyFile
import helpers.warn
import java.io.File
import java.nio.ByteBuffer
import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.coroutines.CoroutineContext
import logging.Logger

/**
 * One instance takes room SDK callbacks, speech-session results and audio-reader stream events,
 * and it is itself the coroutine scope for all of them.
 */
internal class AIQAManagerImpl(
    internal val context: Context,
    private val okeLive: LiveRoom,
    private val webRes: AIQAWebRes,
    private val repository: RoomUserRepository,
    private val liveUserManager: LiveUserCache
) : CoroutineScope, LiveSdkCallbacks, LiveSpeechSession.Listener, AudioStreamReader.Listener {

    /** The page's HTTP proxy and user-info lookups (HandleJsCommandLambda). */
    internal val webRepository get() = repository
    internal val userRepository get() = liveUserManager

    /**
     * Because of the SupervisorJob, a failing child coroutine does not cancel the scope or its
     * sibling launches. Most state here is touched on the main thread; the timeline coroutine is
     * the exception and runs on Default.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    private val webDispatcher = CommandDispatcher(context)
    private var speechService: LiveSpeechSession<AIQAManagerImpl>? = null
    private var streamReader: AudioStreamReader? = null
    /**
     * This is read only through firstServiceType when a speech session starts. aiqaServiceTypes
     * never returns an empty array, so first() there cannot fail.
     */
    private val serviceTypes: MutableList<Int> by lazy { mutableListOf(*okeLive.aiqaServiceTypes()) }
    /**
     * Unlimited capacity means trySend from room callbacks is never refused for lack of space.
     * Events sent before the page's Init stay buffered until a timeline coroutine starts
     * receiving.
     */
    private val userTimelineEvents = Channel<UserTimelineEvent>(Channel.UNLIMITED)
    /**
     * setCurrentTime sets this value. getCurrentTime reports it only while
     * externalSourceTimingEnabled is true.
     */
    private var externalSourceTimeSource: ExternalSourceTimeSource = ExternalSourceTimeSource.Idle
    private var externalSourceTimingEnabled = false
    /**
     * startTimeline cancels any previous collector before launching a new one. A page reload also
     * cancels it, so at most one coroutine drains the channel at a time.
     */
    private var timelineJob: Job? = null

    /**
     * The scope is cancelled first, so pending launches do not run against the session or
     * dispatcher released below. The speech session is released with code 1, and the unpacked web
     * bundle's cache directory is deleted.
     */
    override fun release() {
        cancel("release")
        speechService?.release(1)
        speechService = null
        okeLive.isAsrActive = false
        commandDispatcher.release()
        StreamUtils.deleteFile(File(StreamUtils.cachePath(webRes.cacheDir)))
    }

    init {
        // Both interfaces are registered before the page starts loading, so the page's scripts can
        // reach them under these two names.
        commandDispatcher.addJavascriptInterface(JsCallBridge(::handleJsCall), "AndroidInterface")
        commandDispatcher.addJavascriptInterface(JsBridge(::onWebError), "AndroidErrorInterface")

        loadWebView(commandDispatcher)
    }

    private fun loadWebView(webView: CommandDispatcher) {
        launch(Dispatchers.Main) {
            suspend fun loadFallback() {
                webView.loadUrlAndWait(webRes.fallbackUrl)
            }

            // The old timeline is dropped so the reloaded page gets no events until it sends its
            // own Init. Its local queue of pending messages is lost, but events still in the
            // channel are kept.
            timelineJob?.cancel("loadWebView")
            timelineJob = null
            // The command hook is installed before any load, so intents from the room reach
            // onCommand whatever page is showing.
            webView.dispatcher = { onCommand(it) }
            webView.loadUrlAndWait(webRes.loadingUrl)
            val result = repository.download(webRes.resource)
            if (result is ResourceDownloader.Result.Failure) {
                loadFallback()
            } else if (result is ResourceDownloader.Result.Success) {
                val cacheDir = webRes.cacheDir
                // The cache is wiped before copying so files from an earlier bundle cannot mix
                // with the new extraction.
                StreamUtils.deleteFile(File(StreamUtils.cachePath(cacheDir)))
                val zipPath = StreamUtils.cacheChildPath(cacheDir, webRes.resourceName + ".zip")
                val unzipPath = StreamUtils.cacheChildPath(cacheDir, webRes.resourceName)
                if (copyFile(File(result.filePath), File(zipPath)) && StreamUtils.unzip(zipPath, unzipPath)) {
                    val indexName = webRes.index + ".html"
                    val indexPath = StreamUtils.findFile(File(unzipPath), indexName)?.absolutePath
                    if (indexPath != null) {
                        webView.loadUrlAndWait("file://$indexPath")
                        return@launch
                    }
                } else {
                    // When the copy or unzip fails, both the downloaded file and the partial cache
                    // are removed before the fallback loads.
                    StreamUtils.deletePath(result.filePath)
                    StreamUtils.deleteFile(File(StreamUtils.cachePath(cacheDir)))
                }
                loadFallback()
            }
        }
    }

    private fun onWebError(body: String) {
        // Only error bodies that contain this marker trigger a full reload. That reload re-runs
        // the download path.
        if (body.contains("reloadOrg")) {
            loadWebView(commandDispatcher)
        }
    }

    private fun handleJsCall(call: JsCallBridge.Call) {
        // Each page call runs in its own coroutine on the main dispatcher, so suspending calls may
        // interleave. Call types not listed are ignored.
        launch {
            when (call) {
                is JsCallBridge.Call.Init -> initWeb(call.syncTime)
                is JsCallBridge.Call.Play -> play(call.url, call.startTime, call.duration, call.fadeIn, call.fadeOut)
                is JsCallBridge.Call.Stop -> stopStream(call.fadeOut)
                is JsCallBridge.Call.StartAsr -> AsrStart()
                is JsCallBridge.Call.StopAsr -> AsrStop(call.code)
                is JsCallBridge.Call.SetTime -> setCurrentTime(call.type, call.time)
                is JsCallBridge.Call.PlaySong -> playSong(call.songId, call.songType)
                is JsCallBridge.Call.Inform -> HandleJsCommandLambda(call.message, this@AIQAManagerImpl)()
                else -> {}
            }
        }
    }

    /**
     * The syncTime flag saved here controls whether getCurrentTime returns a value at all. The
     * timeline starts only after the Init message has been sent, so the page sees Init before any
     * queued room event.
     */
    private suspend fun initWeb(syncTime: Boolean) {
        externalSourceTimingEnabled = syncTime
        runInWebView {
            put("method", AppToWebViewJSFunctionName.Init.toString())
            put("appVersion", AppConfig.versionName())
            put("userId", UserSession.userId().toString())
            put("roomId", roomId().toString())
            put("syncTime", syncTime)
            // Song fields are sent only when the resource is a LiveSong.
            if (webRes is LiveSong) {
                put("singUserId", webRes.userId)
                put("songTime", webRes.songTime)
                put("otherData", webRes.otherData)
                put("liveId", webRes.liveId)
                put("songId", webRes.songId)
                put("songType", webRes.songType)
            }
        }
        startTimeline()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun startTimeline() {
        timelineJob?.cancel("collectInbound")
        timelineJob = launch(Dispatchers.Default) {
            // Messages wait here until the live position reaches their kliveTime.
            val timeQueue = PriorityQueue(11, compareBy<UserTimelineEvent.UserMessage> { it.dueTime })

            // This sends, in order, every queued message whose dueTime is at or below position,
            // and stops at the first later one.
            suspend fun dispatchDue(position: Long) {
                while (true) {
                    val item = timeQueue.peek()
                    if (item == null || item.dueTime > position) {
                        return
                    }
                    timeQueue.poll()
                    item.dispatchToWeb()
                }
            }

            // While the position reads 0, the loop re-checks every 100 ms. With an empty queue it
            // waits up to 60 s for a new event. Otherwise it sleeps until the head is due; for
            // example, position 5000 and head dueTime 5300 gives 300.
            fun nextTimeout(position: Long): Long {
                if (position == 0L) {
                    return 100L
                }
                val item = timeQueue.peek() ?: return 60000L
                // The position is read again after dispatchDue, so the difference can be zero or
                // negative. The 1 ms floor keeps the timeout positive.
                return (item.dueTime - position).coerceAtLeast(1L)
            }

            runCatching {
                while (isActive) {
                    dispatchDue(okeLive.positionMs)
                    val timeout = nextTimeout(okeLive.positionMs)
                    // The select wakes on whichever comes first, a new event or the timeout. Enter
                    // and exit events skip the queue and go to the page at once.
                    select<Unit> {
                        userTimelineEvents.onReceive { event ->
                            if (event is UserTimelineEvent.UserMessage) {
                                timeQueue.add(event)
                            } else {
                                event.dispatchToWeb()
                            }
                        }
                        onTimeout(timeout) {
                            dispatchDue(okeLive.positionMs)
                        }
                    }
                }
            }.onFailure { e ->
                if (e !is CancellationException) {
                    Logger.d(e, "collectInbound")
                }
            }
        }
    }

    private fun onCommand(intent: LiveSongPageView.LiveIntent) {
        Logger.i("dispatch $intent")
        if (intent is LiveSongPageView.LiveIntent.PlaySongIntent) {
            // Only song type 8 is forwarded to the page; every other play intent is dropped.
            if (intent.songType != 8) {
                return
            }
            launch {
                runInWebView {
                    put("method", AppToWebViewJSFunctionName.PlaySong.toString())
                    put("roomId", roomId())
                    put("songType", intent.songType)
                }
            }
        }
    }

    private fun playSong(songId: String?, songType: Int) {
        // A null or empty id is ignored. Only type 8 opens a song, and other types are just
        // logged.
        val id = songId?.takeIf { it.isNotEmpty() } ?: return
        if (songType == 8) {
            okeLive.showSong(commandDispatcher, SongAIQA(id))
        } else {
            Logger.warn { "unsupported songType: $songType" }
        }
    }

    sealed interface ExternalSourceTimeSource {
        fun millis(): Long = 0L

        object Idle : ExternalSourceTimeSource

        // Offset from the uptime clock, so the position keeps advancing.
        class Relative(private val millis: Long) : ExternalSourceTimeSource {
            override fun millis(): Long {
                return millis
            }
        }

        /**
         * The value is a fixed position that does not advance with time, unlike Relative.
         */
        class Absolute(private val millis: Long) : ExternalSourceTimeSource {
            override fun millis(): Long {
                return millis
            }
        }
    }

    private sealed interface UserTimelineEvent {
        data class UserEnter(val userId: Long) : UserTimelineEvent

        data class UserExit(val userId: Long) : UserTimelineEvent

        data class UserMessage(val userId: Long, val kliveTime: Long?, val content: String?) : UserTimelineEvent
    }

    /**
     * A message with a null kliveTime gets 0, so it is sent on the next pass of dispatchDue.
     */
    private val UserTimelineEvent.dueTime: Long
        get() = when (this) {
            is UserTimelineEvent.UserEnter, is UserTimelineEvent.UserExit -> 0L
            is UserTimelineEvent.UserMessage -> kliveTime ?: 0L
        }

    /**
     * The result is in seconds. For example, setCurrentTime(0, 12.5) at uptime 100000 stores
     * Relative(-87500); at uptime 103000 this returns (103000 − 87500) × 0.001 = 15.5.
     */
    private fun ExternalSourceTimeSource.currentTime(): Float = when (this) {
        ExternalSourceTimeSource.Idle -> 0f
        is ExternalSourceTimeSource.Absolute -> millis() * 0.001f
        is ExternalSourceTimeSource.Relative -> (SystemClock.uptimeMillis() + millis()) * 0.001f
    }

    /**
     * Each event becomes one page method call. Send failures are caught by runInWebView and
     * ignored.
     */
    private suspend fun UserTimelineEvent.dispatchToWeb() {
        when (val event = this) {
            is UserTimelineEvent.UserEnter -> runInWebView {
                put("method", AppToWebViewJSFunctionName.UserEnter.toString())
                put("userId", event.userId)
            }

            is UserTimelineEvent.UserExit -> runInWebView {
                put("method", AppToWebViewJSFunctionName.UserExit.toString())
                put("userId", event.userId)
            }

            is UserTimelineEvent.UserMessage -> runInWebView {
                put("method", AppToWebViewJSFunctionName.UserMessage.toString())
                put("userId", event.userId)
                put("kliveTime", event.kliveTime)
                put("content", event.content)
            }
        }
    }

    /**
     * The room's comma list is parsed with non-numbers skipped; for example, "3,x,5" keeps 3 and 5
     * before the support filter. A null list, or one with nothing supported, yields [2].
     */
    private fun LiveRoom.aiqaServiceTypes(): Array<Int> {
        val types = roomState.value.aiqaTypes
            ?.split(",")
            ?.mapNotNull { it.toIntOrNull() }
            ?.filter { LiveSpeechSession.isSupported(it) }
            ?: emptyList()
        // Falls back to service type 2 when the room configures none.
        return (if (types.isEmpty()) listOf(2) else types).toTypedArray()
    }

    /**
     * The position is scaled by 1000 and truncated; for example, 4.25 becomes 4250.
     */
    private val LiveRoom.positionMs: Long
        get() = (getPosition(true) * 1000).toLong()

    /**
     * This returns null unless the page's Init asked for syncTime.
     */
    override fun getCurrentTime(): Float? = if (externalSourceTimingEnabled) {
        externalSourceTimeSource.currentTime()
    } else null

    override fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int {
        // It returns -1 when no stream reader exists.
        return streamReader?.read(buffer, timeoutMilliseconds) ?: -1
    }

    override fun onExternalSourceOpen(sampleRate: Int,
                                      channelCount: Int) {
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

    override fun onStreamReady(
        sampleRate: Int,
        channelCount: Int,
        duration: Float,
        fadeInDur: Float,
        fadeOutDur: Float
    ) {
        okeLive.startPlayback(sampleRate, channelCount, duration, fadeInDur, fadeOutDur)
    }

    internal fun buildJson(block: MutableMap<String, Any?>.() -> Unit): String {
        return toJson(buildMap(block))
    }

    override fun onInputText(text: String) {
        launch {
            runInWebView {
                put("method", AppToWebViewJSFunctionName.InputText.toString())
                put("text", text)
            }
        }
    }

    /**
     * Audio reaches the speech service only while a session exists; otherwise it is dropped.
     */
    override fun onBytesReceived(bytes: ByteArray) {
        speechService?.sendAudio(bytes)
    }

    override fun onMessageReceived(message: ChatMessage) {
        userTimelineEvents.trySend(UserTimelineEvent.UserMessage(
            userId = message.sendUserId?.toLongOrNull() ?: 0L,
            kliveTime = message.kliveTime,
            content = message.content
        ))
    }

    private fun play(sourceUrl: String?,
                     startTimeSeconds: Float,
                     durationSeconds: Float,
                     fadeInDurationSeconds: Float,
                     fadeOutDurationSeconds: Float) {
        // The current stream is stopped before the checks, so even a rejected request silences any
        // earlier audio. A null or empty URL, or a negative start or duration, leaves no reader.
        stopStream()
        if (sourceUrl == null || sourceUrl.isEmpty()) return
        if (startTimeSeconds < 0.0f) return
        if (durationSeconds < 0.0f) return
        streamReader = AudioStreamReader(
            coroutineContext,
            this
        ).also {
            it.startPlayback(
                sourceUrl,
                startTimeSeconds,
                durationSeconds,
                fadeInDurationSeconds,
                fadeOutDurationSeconds
            )
        }
    }

    private suspend fun setCurrentTime(
        timeSourceType: Int,
        timeSeconds: Float
    ) {
        // Type 1 sets an absolute time; 0 and 2 set a clock that keeps running from timeSeconds;
        // any other type resets to Idle.
        externalSourceTimeSource = when (timeSourceType) {
            1 -> ExternalSourceTimeSource.Absolute((timeSeconds * 1000).toLong())
            0, 2 -> ExternalSourceTimeSource.Relative(
                (timeSeconds * 1000).toLong() - SystemClock.uptimeMillis()
            )

            else -> ExternalSourceTimeSource.Idle
        }
        runInWebView {
            put("method", AppToWebViewJSFunctionName.TimeChanged.toString())
            put("type", timeSourceType)
            // This reports the new time back to the page. The value is null when syncTime is off,
            // even though the source was updated above.
            put("currentTime", getCurrentTime())
        }
    }

    /**
     * The room's song fades out over the given seconds before the reader stops and is dropped.
     */
    private fun stopStream(fadeOutDurationSeconds: Float = 0f) {
        okeLive.fadeOutSong(fadeOutDurationSeconds)
        streamReader?.stop()
        streamReader = null
    }

    override fun stopAudio() {
        stopStream()
    }

    override fun onStatusChanged(status: Int) {
        launch {
            // The status is nested under "data" with an "event" tag.
            val data = buildMap<String, Any> {
                put("event", "status")
                put("status", status)
            }
            runInWebView {
                put("method", AppToWebViewJSFunctionName.AsrStatus.toString())
                put("data", data)
            }
        }
    }

    override fun onPartialResult(
        service: LiveSpeechSession<*>,
        text: String
    ) {
        sendSpeechResult(service, text, true)
    }

    /**
     * Partial and final results differ only in the partial flag.
     */
    private fun sendSpeechResult(
        service: LiveSpeechSession<*>,
        text: String,
        partial: Boolean
    ) {
        launch {
            runInWebView {
                put("method", AppToWebViewJSFunctionName.AsrResult.toString())
                put("text", text)
                put("partial", partial)
            }
        }
    }

    override fun onFinalResult(
        service: LiveSpeechSession<*>,
        text: String
    ) {
        sendSpeechResult(service, text, false)
    }

    override fun onError(service: LiveSpeechSession<*>,
                         exception: Exception?) {
        launch {
            Logger.i("speech error: $exception")
            // Errors from a session that has already been replaced or released are only logged, so
            // they cannot stop a newer session.
            if (service === speechService) {
                AsrStop()
            }
        }
    }

    override fun onHeadsetChanged(isPlugged: Boolean) {
        launch {
            runInWebView {
                put("method", AppToWebViewJSFunctionName.HeadsetChanged.toString())
                put("isPlugged", isPlugged)
            }
        }
    }

    override fun onUserJoined(userId: Long) {
        // The event is queued for the timeline coroutine rather than sent here, so it waits until
        // the page has sent Init.
        userTimelineEvents.trySend(UserTimelineEvent.UserEnter(userId))
    }

    override fun onUserKicked(userId: Long) {
        userTimelineEvents.trySend(UserTimelineEvent.UserExit(userId))
    }

    /**
     * Recognition is allowed only when the resource is a LiveSong. A second start while a session
     * exists is logged and ignored. The room is marked ASR-active before the session is created
     * with the first configured service type.
     */
    private suspend fun AsrStart() {
        if (webRes !is LiveSong) return
        if (speechService != null) {
            Logger.i("WebView请求开始语音识别，但当前正在识别中......")
            return
        }
        okeLive.isAsrActive = true
        speechService = LiveSpeechSession(this, firstServiceType, webRes, roomId(), repository)
        runInWebView {
            put("method", AppToWebViewJSFunctionName.AsrStart.toString())
        }
    }

    /**
     * The page is told AsrStop even when no session was running.
     */
    private suspend fun AsrStop(code: Int = 0) {
        if (webRes !is LiveSong) return
        okeLive.isAsrActive = false
        speechService?.release(code)
        speechService = null
        runInWebView {
            put("method", AppToWebViewJSFunctionName.AsrStop.toString())
        }
    }

    private val firstServiceType: Int
        get() = serviceTypes.first()

    override val commandDispatcher: CommandDispatcher
        get() = webDispatcher

    /**
     * Errors from building the JSON or sending it are captured in the Result. Callers here ignore
     * that Result, so a failed send does not throw into their coroutine.
     */
    private suspend fun runInWebView(block: MutableMap<String, Any?>.() -> Unit): Result<Unit> {
        return runCatching {
            val json = buildJson(block)
            commandDispatcher.sendGameDataToWebView(json)
        }
    }

    /** What the page asks of the room screen (informApp* calls). */
    internal val events = MutableSharedFlow<AIQAEvent>(extraBufferCapacity = 64)

    /**
     * This is the id of the audio started by playAudio. stopAudio matches against it.
     */
    private var currentAudioId: String? = null

    override fun onError() {
        // The stream failed to open or decode: stop it, as a Stop from the page would.
        launch {
            Logger.i("audio stream error")
            stopStream()
        }
    }

    internal suspend fun handleLoadWebFinish(flag: Boolean) {
        Logger.i("web page loaded: $flag")
        // This tells the room screen whether the page finished loading, through events.
        events.emit(AIQAEvent.FromWeb.LoadFinish(flag))
    }

    internal suspend fun sendMessageToWebJsHandler(builder: (MutableMap<String, Any?>) -> Unit) {
        runInWebView(builder)
    }

    /** The room the page drives (volumes, messages, level badges). */
    internal fun getLiveSdk(): LiveRoom = okeLive

    internal fun notifyHeadsetState(isPlugged: Boolean) = onHeadsetChanged(isPlugged)

    internal suspend fun startSpeech() = AsrStart()

    internal suspend fun stopSpeech() = AsrStop()

    internal suspend fun addSong(songId: String?, songInfo: String?) {
        // A null or empty song id is ignored.
        val id = songId?.takeIf { it.isNotEmpty() } ?: return
        events.emit(AIQAEvent.FromWeb.AddSong(id, songInfo))
    }

    /** The page's game clock: [gameTime] seconds now, advancing from here. */
    internal suspend fun syncGameTime(gameTime: Float?, gameProgress: Float?) {
        Logger.i("syncGameTime $gameTime progress $gameProgress")
        // A null gameTime returns early. Type 0 makes the clock advance from gameTime, and
        // gameProgress is only logged.
        setCurrentTime(0, gameTime ?: return)
    }

    /** Plays [url] from [start] seconds into the room as the external source. */
    internal fun playAudio(url: String?, loop: Boolean, start: Float, volume: Float, audioId: String?) {
        Logger.i("playAudio $audioId loop=$loop volume=$volume")
        // Loop and volume are only logged. Duration and both fades are passed as 0.
        play(url, start, 0f, 0f, 0f)
        // The id is kept only when play actually created a reader, so a rejected URL or start
        // leaves no current id.
        currentAudioId = audioId.takeIf { streamReader != null }
    }

    /** Stops the audio [audioId] (any audio when null). */
    internal fun stopAudio(audioId: String?) {
        // For example, with audio "a" playing, stopAudio("b") leaves it playing, while
        // stopAudio(null) or stopAudio("a") stops it.
        if (audioId == null || audioId == currentAudioId) {
            currentAudioId = null
            stopStream()
        }
    }

    private fun roomId(): Int {
        // The id comes from the room's current state each time, not from a cached value.
        return okeLive.roomState.value.roomId
    }
}
