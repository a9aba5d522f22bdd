package app.live.binding

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** Creates an [InputPanelFragment] carrying the input panel's placeholder, emoji and input type arguments. */
fun newInstance(placeholder: String = "", isEmoji: Boolean = true, inType: Int = 0): DialogFragment = InputPanelFragment().apply {
    arguments = bundleOf(
        "input_panel#place_holder" to placeholder,
        "input_panel#emoji_holder" to isEmoji,
        "input_panel#inType_holder" to inType
    )
}
