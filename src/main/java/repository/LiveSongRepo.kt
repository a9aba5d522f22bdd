package repository

import aiqa.AiqaSwitch
import config.AiqaConfig
import database.LiveSongDao
import java.io.File

/** The room's song records ([dao]) and the AI Q&A settings the song check uses. */
class LiveSongRepo(val dao: LiveSongDao) : AiqaConfig {
    override val isAiqaEnabled: Boolean
        get() = AiqaSwitch.isEnabled()

    override val cacheDir: File
        get() = File(dao.context.cacheDir, "aiqa").apply { mkdirs() }

    suspend fun recordIds(queueId: Long): List<Long> = dao.getRecordIds(queueId)
}
