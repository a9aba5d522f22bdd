/*
 * Opens LiveBackgroundSetActivity with no server, checks that the current background starts empty,
 * and types " 7 " and applies it. The room's info and the label must then show the trimmed "7". A
 * second activity built from the same intent must start from that value, which shows that both
 * screens share one session, released at the end.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveBackgroundSetActivityTest {
    @Test
    fun opensInjectedAndAppliesTheTypedBackgroundToItsRoom() {
        val app = RuntimeEnvironment.getApplication()
        val intent = LiveBackgroundSetActivity.intent(app)
        val controller = Robolectric.buildActivity(LiveBackgroundSetActivity::class.java, intent)
            .setup()
        val activity = controller.get()
        val current = activity.findViewById<TextView>(R.id.bg_current)!!.text.toString()
        assertEquals(app.getString(R.string.background_set_current, ""), current)
        // The spaces around 7 are dropped; both the room's backgroundUrl and the label show "7".
        activity.findViewById<EditText>(R.id.bg_input)!!.setText(" 7 ")
        activity.findViewById<View>(R.id.bg_apply)!!.performClick()
        // One idle runs the work posted by the click.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = app.getString(R.string.background_set_current, "7")
        assertEquals("7", activity.liveRoom.observeInfo().value.backgroundUrl)
        assertEquals(shown, activity.findViewById<TextView>(R.id.bg_current)!!.text.toString())
        // Another screen over the same session starts from the room's background.
        val second = Robolectric.buildActivity(LiveBackgroundSetActivity::class.java, intent).setup()
        assertEquals(shown, second.get().findViewById<TextView>(R.id.bg_current)!!.text.toString())
        second.pause().stop().destroy()
        controller.pause().stop().destroy()
        activity.liveRoom.release(true)
    }
}
