/*
 * Checks that the priority screen, opened through its intent with 5, puts 5 in its title and lists
 * the user name carried in a queued song's songData JSON, while the second song adds no row. It
 * also checks that a second screen over the same session shows songs queued before it opened, and
 * that a received chat line is stored once. The fake engine is reached through the activity's
 * OkeLiveRoom, and the main looper is idled after each engine call so callbacks posted there run
 * before the assertions.
 */
package com.app.hero.ui.page.live.priority

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.OkeLiveRoom
import com.app.hero.model.ChatMessage
import com.app.hero.model.GsonProvider
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PriorityActivityTest {
    @Test
    fun opensInjectedAndListsTheSongsQueuedUsers() {
        val app = RuntimeEnvironment.getApplication()
        // setup() runs create, start and resume, so the views exist before findViewById.
        val controller = Robolectric.buildActivity(PriorityActivity::class.java, PriorityActivity.intent(app, 5))
            .setup()
        val activity = controller.get()
        val title = activity.findViewById<TextView>(R.id.priority_title)!!.text.toString()
        // The format argument is 5L, a Long, so it matches the value the screen formats into its
        // title.
        assertEquals(app.getString(R.string.priority_title, 5L), title)
        val engine = (activity.liveRoom as OkeLiveRoom).sdk.liveSdk
        engine.addSong(QueueSong(iid = 5, userId = 1001, songId = "9001", songData = """{"liveUserName":"Mia"}"""))
        engine.addSong(QueueSong(iid = 6, userId = 1003, songId = "9002"))
        // Engine callbacks reach the screen on the main looper, so the list is empty until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<LinearLayout>(R.id.priority_list)!!
        // Only one row is expected: the song with userId 1003 has no songData name and adds
        // nothing.
        assertEquals(listOf("Mia"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        // A second screen over the same session lists the songs already queued.
        val second = Robolectric.buildActivity(PriorityActivity::class.java, PriorityActivity.intent(app, 5)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val list2 = second.get().findViewById<LinearLayout>(R.id.priority_list)!!
        assertEquals(listOf("Mia"), (0 until list2.childCount).map { (list2.getChildAt(it) as TextView).text.toString() })
        second.pause().stop().destroy()
        // With the second screen closed, a member's line is stored once (its room heard the SDK too).
        val sdk = (activity.liveRoom as OkeLiveRoom).sdk
        // The count is read first so that the later check is relative and proves exactly one
        // insert, not two.
        val rows = sdk.liveDao.countMessages(sdk.roomId)
        val line = ChatMessage(content = "Leo:hi all", sendUserId = "1002", sendUserName = "Leo")
        engine.receiveMsg(GsonProvider.toJson(line).toByteArray(), QueueUser(userId = 1002))
        // The real sleep lets work off the main thread, such as the database write, finish before
        // the looper is idled.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(rows + 1, sdk.liveDao.countMessages(sdk.roomId))
        controller.pause().stop().destroy()
        // Destroying the activity alone is not relied on to free the room, so it is released
        // explicitly with true.
        activity.liveRoom.release(true)
    }
}
