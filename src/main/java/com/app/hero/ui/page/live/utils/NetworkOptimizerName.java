/*
 * Holds the fixed, fully qualified name of the NetworkOptimizer class.
 */
package com.app.hero.ui.page.live.utils;

public final class NetworkOptimizerName {

    public static String getName() {
        return "com.app.hero.ui.page.live.utils.NetworkOptimizer";
    }
}
