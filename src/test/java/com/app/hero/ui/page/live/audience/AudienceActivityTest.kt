/*
 * Tests AudienceActivity against a StubServer as user 1002: the audience list with its followed
 * marks, a paid room that must not be entered, and fragments that get the activity's live room.
 * open() builds the activity for a room, 501 unless another is given, and idles about one second.
 * Each test destroys its controller and then calls release(true) on the room session it used.
 */
package com.app.hero.ui.page.live.audience

import account.ServerClock
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import api.ApiConfig
import com.app.hero.ui.App
import com.app.hero.ui.R
import com.app.hero.ui.di.AppComponent
import com.app.hero.ui.page.live.utils.OkeLiveRoom
import com.mir.okelive.QueueUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class AudienceActivityTest {
    private lateinit var server: StubServer
    /**
     * The cast lets the tests reach generatedComponent() and the live module.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
    }

    @After
    fun tearDown() = server.stop()

    private fun open(roomId: Int = 501) = Robolectric.buildActivity(AudienceActivity::class.java, AudienceActivity.intent(app, roomId))
        .setup()
        .also { repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

    @Test
    fun listsTheRoomsAudienceWithTheirFollowedState() {
        val component = app.generatedComponent() as AppComponent
        // The session comes from the app's live module with its okeLiveContext; users added to its
        // SDK after open() show up in the activity's list.
        val session = component.liveModule.provideLiveRoom(component.okeLiveContext) as OkeLiveRoom
        session.enterRoom(501)   // as the live room does once its gate lets the user in
        val controller = open()
        // Two more users beside user 1002 give three rows, with only the first marked as followed,
        // and a count of 3.
        session.sdk.liveSdk.addUser(QueueUser(userId = 1001))
        session.sdk.liveSdk.addUser(QueueUser(userId = 1003))
        val list = controller.get().findViewById<LinearLayout>(R.id.audience_list)!!
        val rows = { (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }
        waitFor("the audience") { rows() == listOf(app.getString(R.string.audience_followed, "Ava"), "Mia", "Leo") }
        val count = controller.get().findViewById<TextView>(R.id.audience_count)!!.text.toString()
        assertEquals(app.getString(R.string.live_audience_count, 3), count)
        controller.pause().stop().destroy()
        // Releases the session entered at the start of the test.
        session.release(true)
    }

    @Test
    fun theAudienceOfAPaidRoomEntersItNot() {
        val controller = open(505)
        val room = controller.get().liveRoom as OkeLiveRoom
        // The room's info loads for 505, but the SDK never enters the paid room.
        waitFor("the room's info") { room.observeInfo().value.roomId == 505 }
        assertFalse(room.sdk.liveSdk.isEntered)
        controller.pause().stop().destroy()
        room.release(true)
    }

    @Test
    fun audienceFragmentsAreInjectedWhenAttached() {
        val controller = open()
        val activity = controller.get()
        val web = LiveSongHomeWebFragment.newInstance("about:blank")
        // Added with no container; commitNow attaches it at once, so its liveRoom can be checked
        // on the next lines.
        activity.supportFragmentManager.beginTransaction().add(web, "web").commitNow()
        val audience = activity.supportFragmentManager.findFragmentById(R.id.audience_container) as AudienceFragment
        // The audience fragment already in the layout, and the web fragment added here, both hold
        // the activity's own liveRoom instance.
        assertSame(activity.liveRoom, audience.liveRoom)
        assertSame(activity.liveRoom, web.liveRoom)
        controller.pause().stop().destroy()
        activity.liveRoom.release(true)
    }
}
