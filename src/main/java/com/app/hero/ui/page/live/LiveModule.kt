package com.app.hero.ui.page.live

import android.content.Context
import base.AppSession
import com.app.hero.model.AppDatabase
import com.app.hero.ui.page.live.utils.LiveRoom
import com.app.hero.ui.page.live.utils.LiveSession
import com.app.hero.ui.page.live.utils.LiveSettings
import com.app.hero.ui.page.live.utils.OkeLiveContext
import com.app.hero.ui.page.live.utils.OkeLiveRoom
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.RoomUserRepository
import com.app.hero.ui.page.live.utils.SoundEffectPlayer

/**
 * Builds the live room session: [provideLiveContext] gathers what it needs, [provideLiveRoom]
 * hands out a LiveRoom over the shared OkeLiveSdk session (one reference per room handed out;
 * each holder releases its room).
 */
class LiveModule {

    @Volatile
    private var lastContext: OkeLiveContext? = null

    /** The live settings saved in the app's preferences. */
    fun provideConfig(context: Context): LiveSettings = LiveSettings.load(context)

    /** The logged-in user's passport (id and token as the sign-in sets them: ServerClock, AppSession; name at login). */
    fun providePassportState(context: Context): LiveSession = LiveSession(token = AppSession.token)

    fun provideLiveContext(
        context: Context,
        config: LiveSettings,
        appDatabase: AppDatabase,
        soundEffectPlayer: SoundEffectPlayer?,
        passportState: LiveSession,
        roomUserRepository: RoomUserRepository,
    ): OkeLiveContext = OkeLiveContext(
        context, config, appDatabase, passportState, roomUserRepository
    ).also { lastContext = it }

    fun provideLiveRoom(context: OkeLiveContext): LiveRoom {
        lastContext = context
        val sdk = OkeLiveSdk.obtain { context.newSession() }
        return OkeLiveRoom(sdk, context.context)
    }

    /** A room over the open session, or over the last context provided when none is open. */
    fun provideLiveRoom(): LiveRoom {
        val sdk = OkeLiveSdk.obtain {
            checkNotNull(lastContext) { "provideLiveContext first" }.newSession()
        }
        return OkeLiveRoom(sdk, sdk.context)
    }
}
