package app.live.binding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.app.hero.ui.R

/**
 * The room's input panel (made by [newInstance]): a text field with the placeholder argument as
 * its hint, the emoji switch when isEmoji, and the input type argument for the text field.
 */
class GiftContent : DialogFragment() {
    val placeholder: String get() = arguments?.getString(ARG_PLACEHOLDER).orEmpty()
    val isEmoji: Boolean get() = arguments?.getBoolean(ARG_EMOJI, true) ?: true
    val inType: Int get() = arguments?.getInt(ARG_IN_TYPE, 0) ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_input_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<EditText>(R.id.input_panel_edit)!!.apply {
            hint = placeholder
            if (inType != 0) inputType = inType
        }
        view.findViewById<View>(R.id.input_panel_emoji)!!.visibility = if (isEmoji) View.VISIBLE else View.GONE
    }

    companion object {
        const val ARG_PLACEHOLDER = "input_panel#place_holder"
        const val ARG_EMOJI = "input_panel#emoji_holder"
        const val ARG_IN_TYPE = "input_panel#inType_holder"
    }
}
