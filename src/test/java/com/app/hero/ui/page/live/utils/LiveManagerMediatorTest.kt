/*
 * Tests the link between the live screen and the LiveManager singleton. Opening LiveActivity for
 * room 501 sets LiveManagerMediator.sdk to its OkeLiveRoom, and destroying the screen clears it.
 * Through this link the mediator sends messages, hears room details, level info and queue updates,
 * and the room shows specify-sing, reconnect and kick dialogs. Robolectric's main looper runs
 * posted and delayed work only when idle or idleFor is called, so the countdown test moves virtual
 * time forward with idleFor instead of waiting.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import api.ApiConfig
import com.app.hero.model.GsonProvider
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import live.LiveManager
import liveroom.LiveMsgInfo
import mediator.LiveBaseMediator
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import runtime.Heartbeat
import stubserver.StubServer
import testing.waitFor
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LiveManagerMediatorTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
    }

    @After
    fun tearDown() = server.stop()

    /**
     * idleFor advances the looper's virtual clock by ms, running every delayed task that becomes
     * due; with 0 it only runs pending work.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openRoom() = Robolectric.buildActivity(LiveActivity::class.java, LiveActivity.intent(app, 501)).setup()
        .also { repeat(20) { Thread.sleep(50); idle() } }

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun liveRoomAttachesMediatorThatSendsThroughTheSdk() {
        val controller = openRoom()
        // The static sdk field is set while the screen exists, and it must be the same room the
        // activity holds.
        val room = LiveManagerMediator.sdk as OkeLiveRoom
        assertSame(controller.get().liveRoom, room)
        val mediator = LiveManager.getInstance() as LiveManagerMediator
        assertTrue(mediator.isSdkReady())
        mediator.sendRoomMsg(LiveMsgInfo.fromJson("""{"type":0,"msgContent":"hello room","sendUserId":"1002"}"""))
        idle()
        // The message body is re-serialized by the SDK path, so only containment of the text is
        // checked.
        assertTrue(room.sdk.liveSdk.getSentMessages().any { it.text.contains("hello room") })
        controller.pause().stop().destroy()
        // Destroying the screen detaches the room, so the mediator no longer reports the SDK as
        // ready.
        assertNull(LiveManagerMediator.sdk)
        assertFalse(mediator.isSdkReady())
    }

    @Test
    fun mediatorHearsTheRoomDetailAndReadsLevelsAndQueueUpdates() {
        val mediator = LiveManager.getInstance() as LiveManagerMediator
        mediator.handleState(LiveBaseMediator.State())   // as an earlier room's detach does, on a Main no test ran on
        val states = CopyOnWriteArrayList<String>()
        val listener = object : LiveBaseMediator.Listener {
            // Each state is recorded as "followed:detail" so that one string comparison checks
            // both fields.
            override fun onStateChanged(state: LiveBaseMediator.State) { states += "${state.followed}:${state.detail}" }
        }
        mediator.addListener(listener)
        val controller = openRoom()
        waitFor("the room's detail") { states.contains("true:Welcome!") }
        waitFor("the level badges") { mediator.getLevelInfo(2)?.name == "Singer" }
        val engine = (LiveManagerMediator.sdk as OkeLiveRoom).sdk.liveSdk
        // The queued song's songData carries its own name, which the room-info update below is
        // expected to replace.
        engine.addSong(QueueSong(iid = 42, userId = 1001, songId = "7102", songData = GsonProvider.toJson(RoomSong(songId = "7102", songName = "Paper Moon"))))
        // A room-info update matched by songId renames the queued song with iid 42.
        mediator.handleRoomInfo(liveroom.QueueSong().also { it.setSongId("7102"); it.setSongName("Paper Moon (Live)") })
        assertEquals("Paper Moon (Live)", mediator.getQueueSong(42)?.songName)
        mediator.removeListener(listener)
        controller.pause().stop().destroy()
    }

    @Test
    fun specifySingCountdownEndsInExit() {
        val controller = openRoom()
        val room = LiveManagerMediator.sdk as OkeLiveRoom
        val before = ShadowDialog.getLatestDialog()
        // This song belongs to user 1001, not the current user 1002, so no new dialog appears.
        room.onHostModeSpecifySing(QueueSong(iid = 8, userId = 1001, songId = "9002"))
        idle()
        assertSame(before, ShadowDialog.getLatestDialog())
        room.onHostModeSpecifySing(QueueSong(iid = 7, userId = 1002, songId = "9001"))
        idle()
        val setup = ShadowDialog.getLatestDialog() as SetupDialog
        assertTrue(setup.isShowing)
        // The countdown for the current user's own song starts at 15 seconds.
        assertEquals(15, setup.remainTime)
        idle(5000)
        // 5000 ms of virtual time takes the countdown from 15 to 10.
        assertEquals(10, setup.remainTime)
        // The heartbeat under key 4 has ticked twice within those 5 s.
        assertEquals(2, Heartbeat.active[4]?.ticks)
        assertTrue(room.sdk.liveSdk.isEntered)
        // 11000 ms more makes 16 s in total, past the 15 s countdown, so the room leaves, the
        // dialog closes, the player state clears and no heartbeats remain.
        idle(11000)
        assertFalse(room.sdk.liveSdk.isEntered)
        assertFalse(setup.isShowing)
        assertNull(room.player.state.value)
        assertTrue(Heartbeat.active.isEmpty())
        controller.pause().stop().destroy()
    }

    @Test
    fun reconnectAndKickedDialogs() {
        val controller = openRoom()
        val room = LiveManagerMediator.sdk as OkeLiveRoom
        // A dropped connection shows a retry dialog whose positive button reads again_connect.
        room.sdk.liveSdk.disconnect()
        idle()
        val retry = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.live_disconnect), message(retry))
        assertEquals(app.getString(R.string.again_connect), retry.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // The first user is the current user 1002, so this deletion is treated as the current user
        // being kicked.
        LiveListenerAdapter().onDeleteUser(QueueUser(userId = 1002), QueueUser(userId = 1003))
        idle()
        val kicked = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.be_kick), message(kicked))
        // Confirming the kick dialog finishes the live screen.
        kicked.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }
}
