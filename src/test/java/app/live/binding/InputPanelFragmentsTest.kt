/*
 * Checks that newInstance carries its hint, emoji flag and input type into InputPanelFragment. The
 * panel is attached to a Robolectric activity so its built view can be inspected, and a second
 * instance shows the no-argument defaults.
 */
package app.live.binding

import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputPanelFragmentsTest {
    @Test
    fun newInstanceCarriesItsArgumentsIntoThePanel() {
        val panel = newInstance("Say hi", false, InputType.TYPE_CLASS_NUMBER) as InputPanelFragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        val edit = panel.requireView().findViewById<EditText>(R.id.input_panel_edit)!!
        assertEquals("Say hi", edit.hint.toString())
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.inputType)
        // A false emoji flag leaves the emoji button hidden.
        assertEquals(View.GONE, panel.requireView().findViewById<View>(R.id.input_panel_emoji)!!.visibility)
        // With no arguments: empty placeholder, emoji on and input type 0.
        val plain = newInstance() as InputPanelFragment
        assertEquals("", plain.placeholder)
        assertEquals(true, plain.isEmoji)
        assertEquals(0, plain.inType)
    }
}
