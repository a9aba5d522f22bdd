/*
 * Covers each kind of access gate on a room of the StubServer: a password, a policy page, a VIP
 * refusal and a fee, plus a room change into a paid room. open() closes any earlier activity, sets
 * ServerClock.uid to the user acting, and idles for about a second. The tests click through the
 * dialog that the gate shows and check toasts, server data and whether liveRoom has become active.
 * The settings test checks that the change reaches both the room's info and the Room row kept by
 * the app's liveDao.
 */
package com.app.hero.ui.page.live

import account.ServerClock
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import api.ApiConfig
import com.app.hero.ui.App
import com.app.hero.ui.R
import com.app.hero.ui.di.AppComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import settings.RoomSettings
import stubserver.StubServer

/** Entering a live room through its access gate, and saving the room's settings. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomGateTest {
    private lateinit var server: StubServer
    /**
     * Nullable so that open() and tearDown can close whichever activity is open; it stays null
     * until the first open().
     */
    private var controller: ActivityController<LiveActivity>? = null
    /**
     * A getter, so each read returns the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
    }

    @After
    fun tearDown() {
        // Closes the activity opened last, if any, before the server stops.
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    /**
     * 20 rounds of a 50 ms sleep plus a main-looper idle, about one second, so server replies get
     * handled.
     */
    private fun idle() = repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    private fun open(roomId: Int, uid: Long): LiveActivity {
        // Only one activity is live at a time; the VIP test opens a second one as another user.
        controller?.pause()?.stop()?.destroy()
        // Set before the build so the new activity acts as this user.
        ServerClock.uid = uid
        controller = Robolectric.buildActivity(LiveActivity::class.java, LiveActivity.intent(app, roomId)).setup()
        idle()
        return controller!!.get()
    }

    private fun shownAlert(): AlertDialog =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }

    /**
     * Also true when no dialog was ever shown.
     */
    private fun noDialogShown() = ShadowDialog.getShownDialogs().none { it.isShowing }

    private fun LiveActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.ok() {
        // Clicks the positive button and then idles, so the server's answer is handled before the
        // next assertion.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun passwordRoomOpensOnlyWithTheRightPassword() {
        val activity = open(502, 1002)
        // a stop and restart shows the password dialog again, not a second one over the first
        controller!!.pause().stop().restart().start().resume()
        idle()
        // Exactly one showing dialog after the restart.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        val dialog = shownAlert()
        val input = dialog.findViewById<EditText>(R.id.input)!!
        // The wrong password gives the pwd_err toast; the same dialog stays open and the room
        // stays inactive.
        input.setText("0000")
        dialog.ok()
        assertEquals(app.getString(R.string.pwd_err), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertFalse(activity.liveRoom.isActive())

        // The same input is reused, so the retry goes through the dialog already shown.
        input.setText("1234")
        dialog.ok()
        assertTrue(noDialogShown())
        assertTrue(activity.liveRoom.isActive())
        assertEquals(502, activity.liveRoom.roomState.value.roomId)
        assertEquals("Locked Room", activity.text(R.id.live_room_name))
        // The count is 1, the entering user alone.
        assertEquals(app.getString(R.string.live_audience_count, 1), activity.text(R.id.live_audience_count))
        assertTrue(server.requestLog.contains("GET live/user/state"))
    }

    @Test
    fun policyRoomOpensAfterTheUserAgrees() {
        val activity = open(503, 1002)
        assertFalse(activity.liveRoom.isActive())
        // Closing the policy page with its web_close button counts as agreeing; the server then
        // holds an agreement entry under a key that ends with user 1002.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.web_close)!!.performClick()
        idle()
        assertTrue(noDialogShown())
        assertTrue(activity.liveRoom.isActive())
        assertNotNull(server.data.get("policyAgreements", "7:1002"))
    }

    @Test
    fun vipRoomRefusesOthersAndAdmitsVips() {
        val activity = open(504, 1002)
        val dialog = shownAlert()
        // User 1002 is refused; confirming the alert finishes the activity, while user 1003 enters
        // with no dialog.
        assertEquals(app.getString(R.string.cant_into_vip_room), dialog.message())
        assertFalse(activity.liveRoom.isActive())
        dialog.ok()
        assertTrue(activity.isFinishing)

        assertTrue(open(504, 1003).liveRoom.isActive())
        assertTrue(noDialogShown())
    }

    @Test
    fun paidRoomOpensOnlyAfterPaying() {
        val activity = open(505, 1002)
        // The expected text is built from the same string resources, with a fee of 50 coins.
        val fee = app.getString(R.string.live_need_fee, app.getString(R.string.price_coins, 50))
        assertEquals(fee, shownAlert().message())
        shownAlert().ok()
        // User 1002 holds 20 coins, so the server's error shows as a toast and the fee alert
        // appears again.
        assertEquals("not enough coins: 20 < 50", ShadowToast.getTextOfLatestToast())
        assertEquals(fee, shownAlert().message())
        assertFalse(activity.liveRoom.isActive())

        // With 80 coins, paying succeeds and leaves 80 minus 50, which is 30.
        server.data.update("users", "1002") { it.addProperty("coins", 80) }
        shownAlert().ok()
        assertTrue(activity.liveRoom.isActive())
        assertEquals("30", server.data.get("users", "1002")!!.get("coins").asString)
    }

    @Test
    fun changingToAPaidRoomLeavesTheSessionInTheOldRoomUntilPaid() {
        val activity = open(501, 1002)
        ViewModelProvider(activity)[LiveViewModel::class.java].submitIntent(LiveEvents.ChangeRoom(505))
        idle()
        // During a change of room, observeInfo already shows room 505 while roomState stays at 501
        // until the fee is paid.
        assertEquals(app.getString(R.string.live_need_fee, app.getString(R.string.price_coins, 50)), shownAlert().message())
        assertEquals(505, activity.liveRoom.observeInfo().value.roomId)
        assertEquals(501, activity.liveRoom.roomState.value.roomId)
    }

    @Test
    fun ownerSettingsAreSavedToTheRoomAndTheDatabase() {
        val activity = open(501, 1003)
        val settings = RoomSettings(
            name = "Late Songs", notice = "Quiet please", isPrivate = true, password = "77",
            themeUrl = "theme.zip", themePreviewUrl = "theme.png", mode = 1, showGiftEffect = false,
        )
        ViewModelProvider(activity)[LiveViewModel::class.java].submitIntent(LiveEvents.UpdateSettings(settings))
        idle()
        // The room keeps the settings sent, with coverUrl and backgroundUrl empty.
        assertEquals(settings.copy(coverUrl = "", backgroundUrl = ""), activity.liveRoom.observeInfo().value.settings)
        assertEquals("Late Songs", activity.text(R.id.live_room_name))
        // The Room row comes from the app's own liveDao; isPrivate true is stored as privateFlag
        // 1, and showGiftEffect false as 0.
        val row = ((app as App).generatedComponent() as AppComponent).liveDao.getRoom(501)!!
        assertEquals(listOf("Late Songs", "77", "theme.zip", "theme.png", 1, 0),
            listOf(row.roomName, row.password, row.themeUrl, row.themePreviewUrl, row.privateFlag, row.showGiftEffect))
    }
}
