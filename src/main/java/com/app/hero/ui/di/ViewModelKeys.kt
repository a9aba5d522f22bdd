package com.app.hero.ui.di

import com.app.hero.ui.page.live.LiveKeyProvider
import com.app.hero.ui.page.live.LiveNameProvider
import com.app.hero.ui.page.live.LiveGiftKeyProvider
import com.app.hero.ui.page.live.audience.NetworkOptimizerKeyProvider
import com.app.hero.ui.page.live.audience.AudienceKeyProvider
import com.app.hero.ui.page.live.audience.CompereKeyProvider
import com.app.hero.ui.page.live.audience.DecorateKeyProvider
import com.app.hero.ui.page.live.backgroundSet.BackgroundSetClassName
import com.app.hero.ui.page.live.priority.PriorityClassName
import com.app.hero.ui.page.live.utils.NetworkOptimizerClassNameProvider
import dagger.internal.LazyClassKeyMap

/**
 * The key set of Hilt's view-model factory: the class names the key providers give. A view model
 * whose class is named here is built by [ViewModelComponentImpl]; any other goes to the screen's
 * plain factory.
 */
object ViewModelKeys {
    fun names(): List<String> = listOf(
        LiveKeyProvider.provide(),
        LiveNameProvider.provide(),
        LiveGiftKeyProvider.provide(),
        AudienceKeyProvider.provide(),
        CompereKeyProvider.provide(),
        DecorateKeyProvider.provide(),
        NetworkOptimizerKeyProvider.provide(),
        BackgroundSetClassName.className(),
        PriorityClassName.className(),
        NetworkOptimizerClassNameProvider.className(),
    )

    fun keySet(): Map<Class<*>, Boolean> = LazyClassKeyMap.of(names().associateWith { true })
}
