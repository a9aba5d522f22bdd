package config

import java.io.File

/** Settings for starting AI Q&A games: whether they are allowed and where their pages are kept. */
interface AiqaConfig {
    val isAiqaEnabled: Boolean
    val cacheDir: File
}
