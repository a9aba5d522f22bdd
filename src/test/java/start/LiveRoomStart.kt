package start

import account.ServerClock
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import api.ApiConfig
import base.AppSession
import com.app.hero.ui.page.live.LiveActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * The README's start: plays the host's part only. Starts the stubs/ server, signs in a user, opens the
 * launcher screen (LiveActivity) for the room id given as -Droom=N through the app's own Application and
 * components, and prints what the screen shows: its visible texts and its open dialogs.
 */
@RunWith(RobolectricTestRunner::class)
class LiveRoomStart {
    @Test
    fun start() {
        val server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = System.getProperty("user", "1002").toLong()
        AppSession.token = server.data.get("users", ServerClock.userId)?.get("token")?.asString.orEmpty()
        val roomId = System.getProperty("room", "501").toInt()
        val controller = Robolectric.buildActivity(
            LiveActivity::class.java, LiveActivity.intent(RuntimeEnvironment.getApplication(), roomId)
        ).setup()
        repeat(30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        println("== Live room $roomId, signed in as ${ServerClock.uid}")
        println("Screen: " + texts(controller.get().window.decorView).joinToString(" | "))
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("Dialog: " + texts(it.window!!.decorView).joinToString(" | "))
        }
        controller.pause().stop().destroy()
        server.stop()
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
