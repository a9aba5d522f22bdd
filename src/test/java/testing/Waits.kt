package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [ok] holds; fails after about ten seconds. */
fun waitFor(what: String, ok: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ok()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}
