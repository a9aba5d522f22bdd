/*
 * Picks the text for an error: the network-error string if NetworkStatus classifies it as a
 * network failure, otherwise its own non-blank message, otherwise the unknown-error string.
 */
package util

import android.content.res.Resources
import com.app.hero.ui.R
import network.NetworkStatus

/** The text shown for an error. */
object ErrorMessages {
    @JvmStatic
    fun toMessage(error: Throwable, resources: Resources): String = when {
        NetworkStatus.getInstance().isNetworkError(error) -> resources.getString(R.string.network_error)
        !error.message.isNullOrBlank() -> error.message!!
        else -> resources.getString(R.string.unknown_error)
    }
}
