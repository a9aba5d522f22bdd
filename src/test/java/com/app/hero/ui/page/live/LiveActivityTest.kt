/*
 * Robolectric tests that drive LiveActivity against a StubServer, acting as user 1002. setUp
 * starts a new server, points ApiConfig at it and sets ServerClock.uid before any activity is
 * built, and tearDown stops the server. Each test opens room 501 through open(), which lets
 * background work reach the main thread before the test asserts. The tests cover the room name and
 * chat sending, burst dialogs that wait for the one before them, and room tips shown one after
 * another. Each test ends by pausing, stopping and destroying its own controller.
 */
package com.app.hero.ui.page.live

import account.ServerClock
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import api.ApiConfig
import com.app.hero.model.ChatMessage
import com.app.hero.model.GsonProvider
import com.app.hero.ui.App
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.JsCommand
import com.app.hero.ui.page.live.utils.LiveSoundResource
import com.app.hero.ui.page.live.utils.MessageContent
import com.app.hero.ui.page.live.utils.OkeLiveRoom
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import androidx.core.widget.doAfterTextChanged
import com.mir.okelive.QueueUser
import java.time.Duration
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    /**
     * A new server per test; its requestLog records each call as method plus path, and the tests
     * check it for the calls they expect.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // Must be set before open(), so the activity's requests reach this test's server.
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
    }

    @After
    fun tearDown() = server.stop()

    /**
     * setup() runs create, start and resume; then 20 rounds of a 50 ms sleep plus a main-looper
     * idle give about one second for work on other threads to post its results and have them run.
     */
    private fun open() = Robolectric.buildActivity(LiveActivity::class.java, LiveActivity.intent(RuntimeEnvironment.getApplication(), 501)).setup()
        .also { repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

    @Test
    fun opensRoomThroughTheAppsOwnComponents() {
        val app = RuntimeEnvironment.getApplication()
        // The application is the app's own App class, so the activity gets its parts from the real
        // components.
        assertTrue(app is App)
        val controller = open()
        assertEquals("Evening Songs", controller.get().findViewById<TextView>(R.id.live_room_name)!!.text.toString())
        assertTrue(server.requestLog.contains("GET live/room/info"))
        waitFor("my name in the user list") { controller.get().findViewById<TextView>(R.id.live_users)!!.text.toString() == "Leo" }
        // a line within the server's chat limit (120) goes out whole
        waitFor("the live config") { server.requestLog.contains("GET live/config") }
        // 10 characters times 11 plus 5 gives 115, which is under the limit of 120.
        val line = "La la la, ".repeat(11) + "sing!"
        // Asking the activity's ViewModelStore returns the LiveViewModel instance the activity
        // already uses, so the intent goes through the screen's own flow.
        ViewModelProvider(controller.get())[LiveViewModel::class.java].submitIntent(LiveEvents.SendText(line))
        // The SDK records what it sends; the text of the last message is the ChatMessage JSON, and
        // its content must equal the typed line unchanged.
        val sent = (controller.get().liveRoom as OkeLiveRoom).sdk.liveSdk.getSentMessages().last().text
        assertEquals(line, GsonProvider.GSON.fromJson(sent, ChatMessage::class.java).content)
        controller.pause().stop().destroy()
    }

    /**
     * Searches the view tree depth first and returns the first WebView it finds, or null if there
     * is none.
     */
    private fun webIn(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webIn(g.getChildAt(it)) } }

    /**
     * Only dialogs that are showing and contain a WebView count as bursts.
     */
    private fun bursts() = ShadowDialog.getShownDialogs().filter { it.isShowing && webIn(it.window!!.decorView) != null }

    /**
     * For each showing burst, the URL its WebView loaded last, in the order the dialogs were
     * shown.
     */
    private fun burstPages() = bursts().map { shadowOf(webIn(it.window!!.decorView)!!).lastLoadedUrl }

    @Test
    fun aMembersBurstShowsAndAWaitingBurstFollowsItsClose() {
        val controller = open()
        val room = controller.get().liveRoom as OkeLiveRoom
        // Starts from a serialized ChatMessage and adds the fields that mark it as a burst:
        // serverMsgType 2, plus otherMsgContent with type 2 and the page URL in "c".
        val burst = JsonParser.parseString(GsonProvider.toJson(ChatMessage(content = "Fireworks!", sendUserId = "1003"))).asJsonObject
        burst.addProperty("serverMsgType", 2)
        burst.add("otherMsgContent", JsonObject().apply { addProperty("type", 2); addProperty("c", "http://127.0.0.1/burst/41.zip") })
        // Fed in as raw bytes from user 1003, so it takes the same path as a message arriving from
        // the room.
        room.sdk.liveSdk.receiveMsg(burst.toString().toByteArray(), QueueUser(userId = 1003))
        waitFor("the burst's page") { burstPages() == listOf("http://127.0.0.1/burst/41.zip") }

        // a burst of sub type 3 (none comes from the room's messages) waits for the one before it
        @Suppress("UNCHECKED_CAST")
        val events = OkeLiveRoom::class.java.getDeclaredField("commands").apply { isAccessible = true }.get(room) as MutableSharedFlow<JsCommand>
        // Delegation keeps every property of the Burst and overrides only subType.
        events.tryEmit(object : LiveSoundResource by MessageContent.Burst(type = 2, burstUrl = "http://127.0.0.1/burst/42.zip") {
            override val subType: Int = 3
        })
        // About half a second of settling; the second burst must still not be showing after it.
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf("http://127.0.0.1/burst/41.zip"), burstPages())
        // Closing the first burst is what lets the waiting one show.
        bursts().single().dismiss()
        waitFor("the waiting burst") { burstPages() == listOf("http://127.0.0.1/burst/42.zip") }
        controller.pause().stop().destroy()
    }

    @Test
    fun roomTipsArrivingTogetherAreEachShownInTurn() {
        val controller = open()
        val shown = mutableListOf<String>()
        // Records each text the toast view takes, so the order and count of the shown tips can be
        // checked.
        controller.get().findViewById<TextView>(R.id.live_toast)!!.doAfterTextChanged { shown += it.toString() }
        val room = controller.get().liveRoom as OkeLiveRoom
        // The three tips are sent back to back, with no wait between them.
        runBlocking { listOf("Tonight", "Contest at nine", "Doors close").forEach { room.showRoomExtra(LiveRoomExtra(title = it)) } }
        // Each idleFor moves the main looper's clock on by 800 ms, 3.2 s in all, and runs the
        // delayed posts due by then; all three tips must appear, in the order sent.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)) }
        assertEquals(listOf("Tonight", "Contest at nine", "Doors close"), shown)
        controller.pause().stop().destroy()
    }
}
