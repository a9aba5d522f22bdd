package com.app.hero.ui.page.live.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkOptimizerClassNameProvider implements Factory<String> {
    @Override
    public String get() {
        return className();
    }

    /**
     * Fully qualified class name.
     */
    public static String className() {
        // The result is checkNotNullFromProvides applied to the fixed name in NetworkOptimizerName.
        return Preconditions.checkNotNullFromProvides(NetworkOptimizerName.getName());
    }
}
