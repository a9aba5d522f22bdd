package logutils

import logging.Logger

/** Logs a message built by [message] through [logger]. */
object LogUtils {
    fun log(logger: Logger, message: () -> String) = logger.d(message())
}
