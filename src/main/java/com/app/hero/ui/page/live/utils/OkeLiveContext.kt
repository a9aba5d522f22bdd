package com.app.hero.ui.page.live.utils

import android.app.Application
import android.content.Context
import com.app.hero.model.AppDatabase
import com.app.hero.ui.page.live.LiveRepository
import dao.BgMusicDao

/**
 * What a live session is built from: the app, its settings, the database, the user's passport
 * (LiveSession) and the room-user repository. LiveModule makes it;
 * [newSession] builds the OkeLiveSdk session over it.
 */
class OkeLiveContext(
    val context: Context,
    val settings: LiveSettings,
    private val appDatabase: AppDatabase,
    private val passport: LiveSession,
    private val roomUserRepository: RoomUserRepository,
) {
    /** A new session (its own scope, the native SDK stand-in), in no room yet. */
    fun newSession(): OkeLiveSdk {
        val application = context.applicationContext as? Application ?: context as Application
        val scope = kotlinx.coroutines.CoroutineScope(
            kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default
        )
        return OkeLiveSdk(
            context = application,
            liveDao = appDatabase.liveDao(),
            settings = settings,
            coroutineScope = scope,
            roomId = 0,
            userRepository = roomUserRepository,
            bgMusicDao = BgMusicDao(application),
            liveRepository = LiveRepository(),
            sessionController = passport,
        )
    }
}
