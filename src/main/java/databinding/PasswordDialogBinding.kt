/*
 * Wraps the password dialog's inflated layout: both inflate overloads funnel into bind, which
 * finds the input field and keeps it with the root view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** View binding of res/layout/password_dialog.xml: the room password input. */
class PasswordDialogBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val input: EditText,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PasswordDialogBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PasswordDialogBinding {
            // Inflating with attachToParent false returns the layout's own root rather than the
            // parent, which bind needs; attaching is done by hand on the next line.
            val root = inflater.inflate(R.layout.password_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws if the view is not a LinearLayout or has no child with id input.
         */
        @JvmStatic
        fun bind(view: View): PasswordDialogBinding =
            PasswordDialogBinding(view as LinearLayout, view.requireViewById(R.id.input))
    }
}
