package com.app.hero.ui.page.live.utils;

import dagger.internal.Factory;

public final class NetworkOptimizerFactory implements Factory<SoundEffectPlayer> {

    @Override
    public SoundEffectPlayer get() {
        return create();
    }

    /**
     * Every call returns a new SoundEffectPlayer. No instance is cached.
     */
    public static SoundEffectPlayer create() {
        return new SoundEffectPlayer();
    }
}
