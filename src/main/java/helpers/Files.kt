package helpers

import logging.Logger
import java.io.File

/** Copies [from] to [to] (replacing it, creating its folder); false when the copy fails. */
fun copyFile(from: File, to: File): Boolean = try {
    if (from.canonicalPath == to.canonicalPath) {
        from.isFile
    } else {
        to.parentFile?.mkdirs()
        from.copyTo(to, overwrite = true)
        true
    }
} catch (e: Exception) {
    Logger.d(e, "copyFile $from -> $to")
    false
}

/** Logs a warning built lazily by [message]. */
fun warn(message: () -> String) = Logger.warn(message)
