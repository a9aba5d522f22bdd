package utils

import logging.Logger

/** Logs the lazily built [message] through [logger]. */
inline fun log(logger: Logger, message: () -> String) = logger.d(message())
