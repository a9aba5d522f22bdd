package com.app.hero.ui.di

import com.app.hero.ui.page.live.LiveUseCaseProvider
import com.app.hero.ui.page.live.utils.LiveRoom
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import android.app.Activity

/**
 * The activity-retained component: lives as long as one screen across configuration changes.
 * It holds the screen's room, so the activity and all its view models share one [LiveRoom].
 */
class RetainedComponent(
    val app: AppComponent,
    @Suppress("unused") private val savedStateHandleHolder: SavedStateHandleHolder,
) : ActivityRetainedComponent, GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint {

    private val lifecycle = RetainedLifecycleImpl()

    /** The room of this screen, built from the module by LiveUseCaseProvider. */
    val liveRoom: LiveRoom by lazy { LiveUseCaseProvider.provide(app.liveModule, app.okeLiveContext) }

    /** Hilt's view-model factories of this screen's activity and fragments. */
    fun internalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            ViewModelKeys.keySet(),
            ViewModelComponentBuilderImpl(this),
        )

    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle

    override fun activityComponentBuilder(): ActivityComponentBuilder =
        object : ActivityComponentBuilder {
            private var activity: Activity? = null

            override fun activity(activity: Activity): ActivityComponentBuilder {
                this.activity = activity
                return this
            }

            override fun build() = ActivityComponentImpl(this@RetainedComponent, checkNotNull(activity))
        }
}
