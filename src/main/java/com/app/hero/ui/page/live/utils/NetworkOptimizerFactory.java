package com.app.hero.ui.page.live.utils;

public final class NetworkOptimizerFactory implements hl.a_2 {

    /**
     * Every call returns a new SoundEffectPlayer. No instance is cached.
     */
    public static SoundEffectPlayer create() {
        return new SoundEffectPlayer();
    }
}
