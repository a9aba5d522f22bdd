package com.app.hero.ui.page.live.utils;

public final class NetworkOptimizerClassNameProvider implements hl.a_2 {
    /**
     * Fully qualified class name.
     */
    public static String className() {
        // The result is mk.b_2.c applied to the fixed name in NetworkOptimizerName.
        return mk.b_2.c(NetworkOptimizerName.getName());
    }
}
