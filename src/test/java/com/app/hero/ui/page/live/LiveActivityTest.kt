package com.app.hero.ui.page.live

import account.ServerClock
import android.os.Looper
import android.widget.TextView
import api.ApiConfig
import com.app.hero.ui.App
import com.app.hero.ui.R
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
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun opensRoomThroughTheAppsOwnComponents() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val controller = Robolectric.buildActivity(LiveActivity::class.java, LiveActivity.intent(app, 501)).setup()
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("Evening Songs", controller.get().findViewById<TextView>(R.id.live_room_name)!!.text.toString())
        assertTrue(server.requestLog.contains("GET live/room/info"))
        controller.pause().stop().destroy()
    }
}
