package com.app.hero.ui.page.live.backgroundSet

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
        activity.findViewById<EditText>(R.id.bg_input)!!.setText(" 7 ")
        activity.findViewById<View>(R.id.bg_apply)!!.performClick()
        assertEquals("7", activity.liveRoom.roomState.value.backgroundId)
        controller.pause().stop().destroy()
        activity.liveRoom.release(true)
    }
}
