/*
 * Shows short toasts from a string resource or from text; the text form skips empty text, while
 * the resource form shows whatever the resource holds.
 */
package util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Short toasts. */
object ToastHelper {
    @JvmStatic
    fun show(context: Context, @StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(context: Context, text: CharSequence) {
        if (text.isNotEmpty()) Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
