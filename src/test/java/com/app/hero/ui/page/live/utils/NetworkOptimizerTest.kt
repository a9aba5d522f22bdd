/*
 * Opens LiveActivity for room 501 against the stub server and checks what a refresh does under
 * three accelerator states: no acceleration yet, a recent one, and an unreachable service. setUp
 * resets AccelSession so lastAccelTime starts at 0 and serviceUrl at null. Each test then calls
 * refresh and drains the main looper before checking info requests, toasts and dialogs.
 */
package com.app.hero.ui.page.live.utils

import accel.AccelSession
import account.ServerClock
import android.os.Looper
import android.widget.TextView
import api.ApiConfig
import base.AppSession
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The network optimizer of the live room screen, as the screen starts it and shows what it reports. */
@RunWith(RobolectricTestRunner::class)
class NetworkOptimizerTest {
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<LiveActivity>
    private lateinit var room: LiveRoom

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
        // fetchToken is expected to return this value after a refresh.
        AppSession.token = "token-1002"
        AccelSession.lastAccelTime = 0
        AccelSession.serviceUrl = null
        controller = Robolectric.buildActivity(
            LiveActivity::class.java, LiveActivity.intent(RuntimeEnvironment.getApplication(), 501)
        ).setup()
        idle()
        val activity = controller.get()
        room = activity.liveRoom
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /**
     * Sleeps and drains the main looper twenty times, about a second in all, so background work
     * can post its results before the next assertion.
     */
    private fun idle() = repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    private fun infoRequests() = server.requestLog.count { it.endsWith("live/room/info") }

    private fun refresh() {
        room.refresh()
        idle()
    }

    @Test
    fun refreshEventFetchesRoomInfoThroughTheAccelerator() {
        // Renames room 501 in the stub data, so the name on screen proves the room info was
        // fetched again.
        server.data.update("rooms", "501") { it.addProperty("name", "Night Songs") }
        val before = infoRequests()
        refresh()
        // lastAccelTime moving off 0 shows acceleration ran, and exactly one info request must
        // follow it.
        assertTrue(AccelSession.lastAccelTime > 0)
        assertEquals(before + 1, infoRequests())
        assertEquals("Night Songs", controller.get().findViewById<TextView>(R.id.live_room_name)!!.text.toString())
        // re-read for the signed-in user, whose token the session holds too
        assertEquals("Leo" to true, room.observeInfo().value.let { it.userName to it.isFollowed() })
        assertEquals("token-1002", runBlocking { room.fetchToken() })
        // The page must end in LoadFinishEvent with no dialog left showing.
        assertEquals(PageEvent.LoadFinishEvent, room.roomAccessState().value)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun stillValidAccelerationOnlySaysOptimized() {
        // A timestamp of now counts as still valid: refresh only toasts the optimized text and
        // sends no info request.
        AccelSession.lastAccelTime = System.currentTimeMillis()
        val before = infoRequests()
        refresh()
        val text = RuntimeEnvironment.getApplication().getString(R.string.optimized)
        assertEquals(text, ShadowToast.getTextOfLatestToast())
        assertEquals(before, infoRequests())
    }

    @Test
    fun accelErrorShowsTheErrorDialogAndALaterRefreshStillOptimizes() {
        // Binds port 0 to get a free port and closes the socket right away, so nothing listens
        // there and the accelerator call fails.
        AccelSession.serviceUrl = "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort }
        val before = infoRequests()
        refresh()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(
            RuntimeEnvironment.getApplication().getString(R.string.optimize_error),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        // Even on failure the page reaches LoadFinishEvent, and no info request is made.
        assertEquals(PageEvent.LoadFinishEvent, room.roomAccessState().value)
        assertEquals(before, infoRequests())

        // With the unreachable URL cleared, the next refresh accelerates and fetches room info
        // again.
        AccelSession.serviceUrl = null
        refresh()
        assertEquals(before + 1, infoRequests())
    }
}
