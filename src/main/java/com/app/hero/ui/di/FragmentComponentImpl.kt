package com.app.hero.ui.di

import androidx.fragment.app.Fragment
import com.app.hero.ui.page.live.audience.AudienceComponent
import com.app.hero.ui.page.live.audience.AudienceFragment
import com.app.hero.ui.page.live.audience.LiveSongHomeInjector
import com.app.hero.ui.page.live.audience.LiveSongHomeWebFragment
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import fragment.FragmentInjector
import fragment.InjectedFragment

/**
 * The fragment component: one per fragment instance, a child of its activity's component. It
 * implements the injector interfaces of the fragment bases (AudienceComponent,
 * LiveSongHomeInjector, FragmentInjector) and Hilt's fragment view-model entry point.
 */
class FragmentComponentImpl(
    val activityComponent: ActivityComponentImpl,
    val fragment: Fragment,
) : FragmentComponent, GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    AudienceComponent, LiveSongHomeInjector, FragmentInjector {

    private val retained get() = activityComponent.retained

    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        retained.internalFactoryFactory()

    override fun inject(fragment: AudienceFragment) {
        fragment.liveRoom = retained.liveRoom
    }

    override fun inject(injectedFragment: LiveSongHomeWebFragment) {
        injectedFragment.liveRoom = retained.liveRoom
    }

    /**
     * HostMusicFragmentBase keeps the fragment's plain view-model factory, so the component hands
     * the fragment Hilt's factory, which builds its view models from this graph.
     */
    override fun injectFragment(fragment: InjectedFragment) {
        fragment.viewModelFactory = HiltViewModelFactory(
            ViewModelKeys.keySet(),
            this.fragment.defaultViewModelProviderFactory,
            ViewModelComponentBuilderImpl(retained),
        )
    }
}
