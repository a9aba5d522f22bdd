/*
 * Tests the AI Q&A game path of a live room end to end. The PageWebView shadow records every event
 * the app pushes into the game page, and the tests play the page's side by calling the
 * JsCallBridge registered as AndroidInterface. startGame queues and plays an AIQA song, waits for
 * the page to load and answer init, and must run before any test that uses page. Audio is fed
 * through ShadowMediaExtractor and ShadowMediaCodec. idleUntil alternates main-looper idling with
 * short real sleeps because some work also runs on other threads.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import android.content.Context
import android.media.AudioManager
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import api.ApiConfig
import app.live.binding.InputPanelFragment
import com.app.hero.model.AppDatabase
import com.app.hero.model.ChatMessage
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import com.app.hero.model.MicType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveModule
import com.google.gson.JsonObject
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.mir.okelive.QueueUser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer
import java.nio.ByteBuffer
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs

/** The page's side of the WebView: keeps every event the app sends it (decoded JSON). */
@Implements(WebView::class)
class PageWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // The app wraps a Base64 payload between ('  and ') in the script, and only the decoded
        // JSON text is kept so tests can match plain substrings.
        events += String(Base64.getDecoder().decode(script.substringAfter("('").substringBefore("')")))
        // The call is still passed on so the shadow's own handling of the script is kept.
        super.evaluateJavascript(script, callback)
    }

    /**
     * This list is static and therefore shared by every test, which is why setUp clears it. It is
     * copy-on-write because events may be added from other threads while the test reads it.
     */
    companion object { val events = CopyOnWriteArrayList<String>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageWebView::class])
class AIQAManagerImplTest {
    private lateinit var server: StubServer
    private lateinit var room: OkeLiveRoom
    private lateinit var page: JsCallBridge
    /**
     * Only the LiveActivity test sets this; when it is null, tearDown releases the room directly
     * if one was built.
     */
    private var screen: ActivityController<LiveActivity>? = null

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
        PageWebView.events.clear()
    }

    @After
    fun tearDown() {
        // The activity owns its room, so destroying the screen is used instead of calling release
        // a second time.
        screen?.pause()?.stop()?.destroy() ?: run { if (::room.isInitialized) room.release(true) }
        server.stop()
    }

    /**
     * Polls the condition for up to 15 s of real time. The failure message lists every page event,
     * which shows what did arrive.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; page got ${PageWebView.events}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * This matches compact JSON only, meaning "method":"x" with no spaces around the colon.
     */
    private fun events(method: String) = PageWebView.events.filter { it.contains("\"method\":\"$method\"") }

    /**
     * This enters through the same bridge method the page's JavaScript would call.
     */
    private fun call(json: String) = page.handleJSCall(json)

    /**
     * The room (a new one in room 501 unless [entered] is given) reaches an AI Q&A song of the user's
     * (game 9003 on the server), and the page says Init.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun startGame(entered: OkeLiveRoom? = null) {
        val app = RuntimeEnvironment.getApplication()
        val command = LiveModule()
        // Without an entered room, a standalone room is built from LiveModule with fresh settings
        // and an in-memory database, then entered into room 501.
        room = entered ?: (command.provideLiveRoom(
            command.provideLiveContext(app, LiveSettings(), AppDatabase(app, null), null, LiveSession(), RoomUserRepository())
        ) as OkeLiveRoom).also { it.enterRoom(501) }
        // The game ZIP is served by the stub server, so the test can later check that it was
        // requested.
        val song = RoomSong(songId = "9003", micType = MicType.AIQA, questionWebZipUrl = server.baseUrl + "aiqa/game/9003.zip", questionWebZipVersion = 1)
        // The room calls run off the test thread so that idleUntil can keep pumping the main
        // looper while they work.
        val job = GlobalScope.launch {
            room.addSong(song)
            // The iid is assigned by the room, so the song is looked up by the current user; !!
            // fails the test if nothing was queued.
            room.playSong(room.findSongByUser(ServerClock.userId)!!.iid)
        }
        idleUntil("the song") { job.isCompleted }
        // The game page's WebView is the commandDispatcher that the SDK callbacks hold.
        val view = room.sdk.callbacks!!.commandDispatcher as WebView
        // lastLoadedUrl ends with /index.html only once the downloaded game has been unpacked and
        // loaded.
        idleUntil("the page") { shadowOf(view).lastLoadedUrl?.endsWith("/index.html") == true }
        page = shadowOf(view).getJavascriptInterface("AndroidInterface") as JsCallBridge
        call("""{"method":"init","syncTime":true}""")
        idleUntil("Init") { events("init").isNotEmpty() }
    }

    @Test
    fun gamePageInitsAndItsAudioReachesTheSdk() {
        startGame()
        assertTrue(server.requestLog.contains("GET aiqa/game/9003.zip"))
        val init = events("init").single()
        // The ids arrive in the init event as JSON strings, not numbers.
        assertTrue(init, init.contains("\"userId\":\"1002\"") && init.contains("\"roomId\":\"501\"") && init.contains("\"songId\":\"9003\""))

        // The host decodes the page's audio (a mono 8 kHz WAV's samples) with its extractor and raw decoder.
        val url = server.baseUrl + "files/tone.wav"
        // The bytes follow a pattern, so any reordering, gap or duplicate in the stream fails the
        // array comparison below.
        val pcm = ByteArray(16000) { (it * 7).toByte() }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(url), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1), pcm)
        // Each 4096-byte input buffer is copied unchanged to the output, so the engine should
        // receive exactly the extractor's bytes.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> o.put(i) })
        call("""{"method":"play","url":"$url","st":0,"dur":0}""")

        val engine = room.sdk.liveSdk
        // Decoding is asynchronous, so the test waits until the engine's external audio holds all
        // 16000 bytes.
        idleUntil("the PCM") { engine.externalAudio.size() >= pcm.size }
        // The pair is the sample rate and channel count taken from the extractor's format.
        assertEquals(8000 to 1, engine.externalFormat)
        assertArrayEquals(pcm, engine.externalAudio.toByteArray())
        idleUntil("playing") { events("asrStatus").any { it.contains("\"status\":3") } }

        // Joins and leaves on the engine are forwarded to the page as userEnter and userExit
        // events, with a numeric userId.
        engine.addUser(QueueUser(userId = 1003))
        idleUntil("userEnter") { events("userEnter").any { it.contains("\"userId\":1003") } }
        engine.removeUser(1003)
        idleUntil("userExit") { events("userExit").any { it.contains("\"userId\":1003") } }
    }

    @Test
    fun volumeCallsAndUnknownMethods() {
        startGame()
        call("""{"method":"informAppSetAccompVolume","volume":0.25}""")
        // A set call without a volume must leave the 0.25 from the previous call in place, as the
        // later assertion shows.
        call("""{"method":"informAppSetAccompVolume"}""")
        call("""{"method":"informAppGetAccompVolume"}""")
        // The getter is answered asynchronously with exactly one accompVolume event.
        idleUntil("accompaniment volume") { events("accompVolume").isNotEmpty() }
        assertEquals(0.25f, room.getMusicVolume())
        assertTrue(events("accompVolume").single().contains("\"volume\":0.25"))

        val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        call("""{"method":"informAppSetSystemVolume","volume":0.5}""")
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Stream volume is an integer index, so 0.5 of the maximum is accepted within one step.
        // For example, with a maximum of 15 an index of 7 or 8 passes.
        idleUntil("system volume") { abs(audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max - 0.5f) < 1f / max }

        val before = PageWebView.events.size
        call("""{"method":"informAppDance"}""")
        idleUntil("the log") { ShadowLog.getLogs().any { it.type == Log.DEBUG && it.msg == "not supported method: informAppDance" } }
        // An unsupported method only writes a debug log line and pushes nothing to the page.
        assertEquals(before, PageWebView.events.size)
    }

    @Test
    fun chatWaitsForItsKliveTime() {
        startGame()
        val engine = room.sdk.liveSdk
        // Each line is an AI_QA chat from user 1001 with an optional kliveTime, delivered with no
        // sender QueueUser.
        fun say(text: String, kliveTime: Long?) = engine.receiveMsg(
            GsonProvider.toJson(ChatMessage(type = MessageType.AI_QA, content = text, sendUserId = "1001", kliveTime = kliveTime)).toByteArray(), null)
        fun heard(text: String) = events("userMessage").any { it.contains("\"content\":\"$text\"") }

        // At a play time of 4.7 s (4700 ms), the line stamped 4000 is due and the line without a
        // time goes out at once, but the line stamped 5000 is held.
        engine.updatePlayTime(4.7f)
        say("later", 5000)
        say("now", null)
        say("due", 4000)
        idleUntil("the due lines") { heard("now") && heard("due") }
        val end = System.currentTimeMillis() + 500
        // Half a second of real time gives a held line the chance to leak out before the check
        // that it did not.
        idleUntil("half a second") { System.currentTimeMillis() > end }
        assertFalse(heard("later"))
        // At 5 s the 5000 ms stamp is reached, so the held line is released.
        engine.updatePlayTime(5f)
        idleUntil("the held line") { heard("later") }
    }

    @Test
    fun liveScreenShowsThePageWhileTheGameSongPlaysAndCarriesOutItsRequests() {
        val intent = LiveActivity.intent(RuntimeEnvironment.getApplication(), 501)
        val activity = Robolectric.buildActivity(LiveActivity::class.java, intent).setup().also { screen = it }.get()
        val entered = activity.liveRoom as OkeLiveRoom
        // startGame is given this room only after it has entered, so the song is queued in a
        // joined room.
        idleUntil("the room") { entered.roomState.value.entered }
        startGame(entered)
        val view = room.sdk.callbacks!!.commandDispatcher as WebView
        // While the game song plays, the WebView is attached into the live screen's panel
        // container.
        assertSame(activity.findViewById(R.id.live_panel_container), view.parent)

        // singleOrNull gives null when no input panel is shown, which also serves as the check
        // that the panel closed.
        fun panel() = activity.supportFragmentManager.fragments.filterIsInstance<InputPanelFragment>().singleOrNull()
        call("""{"method":"informAppInputText","content":"Name the song"}""")
        idleUntil("the input panel") { panel()?.view != null }
        val edit = panel()!!.requireView().findViewById<EditText>(R.id.input_panel_edit)!!
        // The page's content becomes the panel's hint, not its text.
        assertEquals("Name the song", edit.hint.toString())
        edit.setText("Yesterday")
        // Pressing DONE sends the typed text to the page as an inputText event.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil("the text on the page") { events("inputText").any { it.contains("\"text\":\"Yesterday\"") } }
        call("""{"method":"informAppInputText","content":"Again"}""")
        idleUntil("the input panel again") { panel() != null }
        // Cancelling closes a panel that the page opened before the user answers.
        call("""{"method":"informAppCancelInputText"}""")
        idleUntil("the panel closed") { panel() == null }

        val engine = room.sdk.liveSdk
        call("""{"method":"informAppAddSong","songId":"9300"}""")
        idleUntil("the added song") { engine.getQueue().any { it.songId == "9300" } }
        call("""{"method":"informAppDownMic"}""")
        // Leaving the mic ends this user's game song, so 9003 is removed from the engine's queue.
        idleUntil("the user's game song ended") { engine.getQueue().none { it.songId == "9003" } }

        room.onHostModeStopSing(null)
        // When the host stops the song, the page's WebView is detached from the screen.
        idleUntil("the page gone") { view.parent == null }
    }

    /** The game page's WebView settings, the calls its bridge reads and its client's answers, without a room. */
    @Test
    fun pageViewBridgeAndClient() {
        // The game WebView is built on its own here, with no room or activity.
        val view = CommandDispatcher(RuntimeEnvironment.getApplication())
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        // A space is encoded as %20 rather than +, and a character outside the BMP is encoded as
        // its UTF-8 bytes.
        assertEquals("a%20%F0%9F%8E%A4", JsBridgeUtils.urlEncode("a \uD83C\uDFA4"))

        // Keys the page leaves out keep their declared defaults (syncTime true, a 3 s duration).
        val calls = mutableListOf<JsCallBridge.Call>()
        // The bridge hands each parsed call to the lambda, so parsing can be checked without a
        // WebView.
        JsCallBridge { calls += it }.run { handleJSCall("""{"method":"init"}"""); handleJSCall("""{"method":"play","url":"a.wav"}""") }
        // The page sent only a url, so start is 0 and duration is 3, with both fades at 0.
        assertEquals(listOf(JsCallBridge.Call.Init(true), JsCallBridge.Call.Play("a.wav", 0f, 3f, 0f, 0f)), calls)

        // A page whose URL has no extension takes the type the server gives it.
        server.data.put("files", "quiz", JsonObject().apply { addProperty("text", "<html></html>"); addProperty("contentType", "text/html; charset=utf-8") })
        // This is the smallest WebResourceRequest the client needs, a main-frame GET with no
        // headers.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(server.baseUrl + "files/quiz")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The MIME type comes from the server's header with the charset parameter removed.
        assertEquals("text/html", shadowOf(view).webViewClient.shouldInterceptRequest(view, request)?.mimeType)
    }

    /** A read returns the bytes it copied, also when the decoder falls behind (timeout) or the stream ends. */
    @Test
    fun audioReadsCountTheBytesTheyCopied() {
        val url = server.baseUrl + "files/slow.wav"
        val decoded = CountDownLatch(1)
        var inputs = 0
        // 8192 bytes split into two 4096-byte samples, given the decoder buffer size below.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(url), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1), ByteArray(8192))
        // The second 4096-byte sample is decoded only after the first read has timed out.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, ShadowMediaCodec.CodecConfig(4096, 4096) { i, o ->
            if (inputs++ == 1) decoded.await(10, TimeUnit.SECONDS)
            o.put(i)
        })
        val reader = AudioStreamReader(EmptyCoroutineContext, object : AudioStreamReader.Listener {
            override fun onStatusChanged(status: Int) = Unit
            override fun onStreamReady(sampleRate: Int, channelCount: Int, duration: Float, fadeInTime: Float, fadeOutTime: Float) = Unit
            override fun onError() = Unit
        })
        reader.startPlayback(url, 0f, 0f, 0f, 0f)
        val buffer = ByteBuffer.allocate(6000)
        // The 6000-byte buffer has room for more, but only the first 4096 bytes are decoded when
        // the 1 s read times out, and that count is returned.
        assertEquals(4096, reader.read(buffer, 1000))
        decoded.countDown()
        // After the latch is released, the second sample arrives within 5 s. clear() resets the
        // buffer so it has room again.
        assertEquals(4096, reader.read(buffer.clear() as ByteBuffer, 5000))
        // With both samples consumed, the stream is at its end and read returns -1.
        assertEquals(-1, reader.read(buffer.clear() as ByteBuffer, 5000))
        reader.stop()
    }
}
