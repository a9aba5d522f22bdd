package core

import logging.Logger

/** The repositories' logger: [instance] is the app's [Logger]. */
object AppLogger {
    @JvmStatic
    val instance: Logger get() = Logger
}
