/*
 * Hilt's view-model factory drives this code: it sets a SavedStateHandle and a lifecycle on the
 * builder, calls build, and reads the component's map to create the view model whose class matches
 * a key. The factories reach the screen's room and the app singletons through the retained
 * component. Each Provider in the map creates a new view model on each get.
 */
package com.app.hero.ui.di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.LiveKeyProvider
import com.app.hero.ui.page.live.LiveNameProvider
import com.app.hero.ui.page.live.LiveRepositoryFactory
import com.app.hero.ui.page.live.LiveGiftKeyProvider
import com.app.hero.ui.page.live.LiveViewModelFactory
import com.app.hero.ui.page.live.audience.AudienceKeyProvider
import com.app.hero.ui.page.live.audience.CompereKeyProvider
import com.app.hero.ui.page.live.audience.DecorateKeyProvider
import com.app.hero.ui.page.live.audience.AudienceViewModelFactory
import com.app.hero.ui.page.live.compere.CompereViewModel
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.NetworkOptimizerClassNameProvider
import com.app.hero.ui.page.live.utils.NetworkOptimizerFactory
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.LazyClassKeyMap
import decoration.GiftRepository
import gift.LiveGiftRepository
import javax.inject.Provider

/** Builds one [ViewModelComponentImpl] for each view model Hilt's factory creates. */
class ViewModelComponentBuilderImpl(private val retained: RetainedComponent) : ViewModelComponentBuilder {
    /**
     * Set by the two calls below before each build; a later call overwrites the earlier value, so
     * one builder can serve several view models in turn.
     */
    private var savedStateHandle: SavedStateHandle? = null
    private var lifecycle: ViewModelLifecycle? = null

    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder {
        savedStateHandle = handle
        return this
    }

    override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder {
        lifecycle = viewModelLifecycle
        return this
    }

    /**
     * Throws an IllegalStateException if either savedStateHandle or viewModelLifecycle was not
     * called first.
     */
    override fun build(): ViewModelComponent =
        ViewModelComponentImpl(retained, checkNotNull(savedStateHandle), checkNotNull(lifecycle))
}

/**
 * The view-model component: one per view model. Its map (keyed by the key providers' class
 * names) builds each view model with its real dependencies: the screen's room from the retained
 * component, a new LiveRepository from LiveRepositoryFactory, the app's singletons, and the view
 * model's own SavedStateHandle (the screen's intent extras, e.g. "live#room_id").
 */
class ViewModelComponentImpl(
    private val retained: RetainedComponent,
    private val savedStateHandle: SavedStateHandle,
    @Suppress("unused") private val lifecycle: ViewModelLifecycle,
) : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    private val app get() = retained.app

    /**
     * Every argument is a lambda, so retained.liveRoom, whose lazy build creates the room, is only
     * touched when a view model is actually created. LiveRepositoryFactory.provide runs again on
     * each creation.
     */
    private val liveViewModelFactory = LiveViewModelFactory(
        { retained.liveRoom },
        { LiveRepositoryFactory.provide() },
        { app.analyticsManager },
        { savedStateHandle },
        { app.liveDao },
    )

    /**
     * Gets the same deferred room and this component's own SavedStateHandle.
     */
    private val audienceViewModelFactory = AudienceViewModelFactory({ retained.liveRoom }, { savedStateHandle })

    /**
     * The keys are class-name strings; LazyClassKeyMap matches them against the requested class by
     * name, so a string that differs from the view model's class name leaves that view model
     * unmatched here.
     */
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = LazyClassKeyMap.of(
        mapOf(
            LiveKeyProvider.provide() to liveViewModelFactory.asViewModel(),
            LiveNameProvider.provide() to Provider<ViewModel> { LiveInfoViewModel(retained.liveRoom) },
            LiveGiftKeyProvider.provide() to Provider<ViewModel> { LiveGiftViewModel(retained.liveRoom) },
            AudienceKeyProvider.provide() to audienceViewModelFactory.asViewModel(),
            CompereKeyProvider.provide() to Provider<ViewModel> { CompereViewModel(retained.liveRoom) },
            DecorateKeyProvider.provide() to Provider<ViewModel> {
                // Each DecorateViewModel gets new repositories and a new SoundEffectPlayer, not
                // the app component's shared player.
                DecorateViewModel(GiftRepository(), LiveGiftRepository(), SoundEffectPlayer())
            },
            NetworkOptimizerClassNameProvider.className() to Provider<ViewModel> {
                // Receives the shared room and a new repository on each creation.
                NetworkOptimizerFactory.create(retained.liveRoom, LiveRepositoryFactory.provide())
            },
        )
    )

    /**
     * No view model here takes assisted arguments.
     */
    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()

    /**
     * Widens a typed Provider to Provider<ViewModel> for the map, calling through to the original
     * on every get.
     */
    private fun <T : ViewModel> Provider<T>.asViewModel(): Provider<ViewModel> = Provider { get() }
}
