/*
 * Hands each activity its dependencies, mostly from the retained component that outlives
 * configuration changes, and builds the fragment components below it. The shared room comes from
 * retained.liveRoom, which is lazy, so recreated activities of the same screen get the same room.
 * View-model factories and per-activity objects such as the song repository are built fresh on
 * each call.
 */
package com.app.hero.ui.di

import android.app.Activity
import androidx.fragment.app.Fragment
import com.app.hero.ui.page.live.ContainerActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveActivityComponent
import com.app.hero.ui.page.live.LiveComponent
import com.app.hero.ui.page.live.audience.AudienceActivity
import com.app.hero.ui.page.live.audience.AudienceActivityComponent
import com.app.hero.ui.page.live.backgroundSet.AiqaRequest
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity
import com.app.hero.ui.page.live.priority.PriorityActivity
import com.app.hero.ui.page.live.priority.PriorityComponent
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import repository.LiveSongRepo

/**
 * The activity component: one per activity instance. It implements the injector interface of
 * every screen base (LiveComponent, LiveActivityComponent, AudienceActivityComponent, AiqaRequest,
 * PriorityComponent) and the entry points Hilt's DefaultViewModelFactories and
 * FragmentComponentManager look up.
 */
class ActivityComponentImpl(
    val retained: RetainedComponent,
    val activity: Activity,
) : ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    LiveComponent, LiveActivityComponent, AudienceActivityComponent, AiqaRequest, PriorityComponent {

    /**
     * Reads through to the retained component, so every activity of every screen shares the same
     * app-wide objects.
     */
    private val app get() = retained.app

    /**
     * Delegates to the retained component, which builds a new factory-factory on each call around
     * this screen's view-model component builder.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        retained.internalFactoryFactory()

    /**
     * The builder is stateful: fragment must be called before build.
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder =
        object : FragmentComponentBuilder {
            private var fragment: Fragment? = null

            override fun fragment(fragment: Fragment): FragmentComponentBuilder {
                this.fragment = fragment
                return this
            }

            // checkNotNull throws an IllegalStateException if fragment was never set; each build
            // returns a new component.
            override fun build() = FragmentComponentImpl(this@ActivityComponentImpl, checkNotNull(fragment))
        }

    override fun inject(activity: ContainerActivity) {
        activity.liveRoom = retained.liveRoom
    }

    /**
     * liveSongDao is the app's single lazy instance, but a new LiveSongRepo wraps it on every
     * injection, so repository state is not kept across recreations.
     */
    override fun inject(activity: LiveActivity) {
        activity.liveRoom = retained.liveRoom
        activity.liveSongDao = app.liveSongDao
        activity.liveSongRepo = LiveSongRepo(app.liveSongDao)
    }

    override fun inject(activity: AudienceActivity) {
        activity.liveRoom = retained.liveRoom
    }

    /**
     * Like the inject methods, this assigns the same retained room, so the background screen and
     * its view models see one LiveRoom.
     */
    override fun injectActivity(activity: LiveBackgroundSetActivity) {
        activity.liveRoom = retained.liveRoom
    }

    override fun injectActivity(activity: PriorityActivity) {
        activity.liveRoom = retained.liveRoom
    }
}
