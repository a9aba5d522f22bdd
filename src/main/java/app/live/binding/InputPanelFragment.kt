package app.live.binding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.app.hero.ui.R

/**
 * The room's input panel (made by [newInstance]): a text field with the placeholder argument as
 * its hint, the emoji switch when isEmoji, and the input type argument for the text field. The
 * text entered (the keyboard's action) is handed back as the fragment result [RESULT_KEY].
 */
class InputPanelFragment : DialogFragment() {
    val placeholder: String get() = arguments?.getString(ARG_PLACEHOLDER).orEmpty()
    val isEmoji: Boolean get() = arguments?.getBoolean(ARG_EMOJI, true) ?: true
    val inType: Int get() = arguments?.getInt(ARG_IN_TYPE, 0) ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_input_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<EditText>(R.id.input_panel_edit)!!.apply {
            hint = placeholder
            if (inType != 0) inputType = inType
            // The entered text goes to the listener of RESULT_KEY (the live room hands it to the game page).
            setOnEditorActionListener { field, _, _ ->
                setFragmentResult(RESULT_KEY, bundleOf(RESULT_TEXT to field.text.toString()))
                dismiss()
                true
            }
        }
        view.findViewById<View>(R.id.input_panel_emoji)!!.visibility = if (isEmoji) View.VISIBLE else View.GONE
    }

    companion object {
        const val ARG_PLACEHOLDER = "input_panel#place_holder"
        const val ARG_EMOJI = "input_panel#emoji_holder"
        const val ARG_IN_TYPE = "input_panel#inType_holder"
        const val RESULT_KEY = "input_panel#result"
        const val RESULT_TEXT = "input_panel#text"
    }
}
