/*
 * Builds the app-wide objects lazily and once each, on the first read of each property.
 * okeLiveContext ties them together: the first read forces the module, database, sound player and
 * user repository. It also hands out the retained components that carry these objects down to each
 * screen.
 */
package com.app.hero.ui.di

import android.app.Application
import analytics.AnalyticsManager
import com.app.hero.model.AppDatabase
import com.app.hero.ui.page.live.LiveContextProvider
import com.app.hero.ui.page.live.LiveModule
import com.app.hero.ui.page.live.utils.ComponentFactory
import com.app.hero.ui.page.live.utils.OkeLiveContext
import com.app.hero.ui.page.live.utils.RoomUserRepository
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.internal.GeneratedComponent
import dao.LiveDao
import database.LiveSongDao

/**
 * The singleton component, held by the App. It builds the app-wide objects once, from the
 * module (LiveModule) and the existing *Provider / *Factory classes, and hands out the
 * activity-retained components that Hilt's ActivityRetainedComponentManager asks for.
 */
class AppComponent(val application: Application) : GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    /**
     * An empty set leaves this Hilt flag at its default.
     */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    /**
     * Each by lazy uses Kotlin's default synchronized mode, so concurrent first reads still build
     * only one instance.
     */
    val liveModule: LiveModule by lazy { LiveModule() }

    val appDatabase: AppDatabase by lazy { AppDatabase(application) }

    /**
     * Not cached here: each read calls appDatabase.liveDao(), though appDatabase itself is built
     * only once.
     */
    val liveDao: LiveDao get() = appDatabase.liveDao()

    /**
     * Built straight from the application, separately from appDatabase, and shared by every
     * LiveActivity injection.
     */
    val liveSongDao: LiveSongDao by lazy { LiveSongDao(application) }

    val soundEffectPlayer: SoundEffectPlayer by lazy { SoundEffectPlayer() }

    val roomUserRepository: RoomUserRepository by lazy { ComponentFactory.create() }

    val analyticsManager: AnalyticsManager by lazy { AnalyticsManager() }

    /** The SDK context every room is built on. */
    val okeLiveContext: OkeLiveContext by lazy {
        // Runs once: provideConfig and providePassportState are evaluated only on this first read,
        // so AppSession.token is read at that moment and later token changes do not reach this
        // context.
        LiveContextProvider.provide(
            liveModule,
            application,
            liveModule.provideConfig(application),
            appDatabase,
            soundEffectPlayer,
            liveModule.providePassportState(application),
            roomUserRepository,
        )
    }

    /**
     * Each build yields a new RetainedComponent; savedStateHandleHolder must be set first.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder =
        object : ActivityRetainedComponentBuilder {
            private var holder: SavedStateHandleHolder? = null

            override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
                this.holder = holder
                return this
            }

            // checkNotNull throws an IllegalStateException when build comes before
            // savedStateHandleHolder.
            override fun build() = RetainedComponent(this@AppComponent, checkNotNull(holder))
        }
}
