package com.app.hero.ui.page.live.utils

import android.app.Application
import android.content.Context
import com.app.hero.model.AppDatabase
import com.app.hero.ui.page.live.LiveRepository
import dao.BgMusicDao

/**
 * What a live session is built from: the app, its settings, the database, the sound-effect player,
 * the user's passport (LiveSession) and the room-user repository. SongCommand makes it;
 * [newSession] builds the OkeLiveSdk session over it.
 */
class OkeLiveContext(
    val context: Context,
    val settings: LiveSettings,
    val appDatabase: AppDatabase,
    val soundEffectPlayer: SoundEffectPlayer?,
    val passport: LiveSession,
    val roomUserRepository: RoomUserRepository,
    val bgMusicDao: BgMusicDao? = null,
    val liveRepository: LiveRepository? = null,
) {
    val application: Application
        get() = context.applicationContext as? Application ?: context as Application

    /** A new session (its own scope, the native SDK stand-in) in room [roomId]. */
    fun newSession(roomId: Int = 0): OkeLiveSdk {
        val scope = kotlinx.coroutines.CoroutineScope(
            kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default
        )
        return OkeLiveSdk(
            context = application,
            liveDao = appDatabase.liveDao(),
            settings = settings,
            coroutineScope = scope,
            roomId = roomId,
            userRepository = roomUserRepository,
            bgMusicDao = bgMusicDao ?: BgMusicDao(application),
            liveRepository = liveRepository ?: LiveRepository(),
            sessionController = passport,
        )
    }
}
