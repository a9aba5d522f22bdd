package com.app.hero.ui

import android.app.Application
import appinfo.AppConfig
import base.AppSession
import client.ClientInfo
import com.app.hero.ui.context.ActivityTracker
import com.app.hero.ui.di.AppComponent
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import prefs.AppPreferences

/**
 * The app's Application: holds the singleton component (Hilt's ActivityComponentManager requires
 * the Application to be a [GeneratedComponentManager]; every screen's component descends from it).
 */
open class App : Application(), GeneratedComponentManager<Any> {
    private val componentManager = ApplicationComponentManager { AppComponent(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        AppSession.init(this)
        ClientInfo.Device.init(this)
        AppConfig.init(this)
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance())
    }
}
