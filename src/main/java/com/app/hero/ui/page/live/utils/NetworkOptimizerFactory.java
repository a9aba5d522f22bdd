/*
 * Dagger factory that builds a NetworkOptimizer from a LiveRoom and a LiveRepository taken from
 * its two providers.
 */
package com.app.hero.ui.page.live.utils;

import com.app.hero.ui.page.live.LiveRepository;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkOptimizerFactory implements Factory<NetworkOptimizer> {
    private final Provider<LiveRoom> okeLiveProvider;

    private final Provider<LiveRepository> repositoryProvider;

    public NetworkOptimizerFactory(Provider<LiveRoom> okeLiveProvider,
            Provider<LiveRepository> repositoryProvider) {
        this.okeLiveProvider = okeLiveProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public NetworkOptimizer get() {
        // Both providers are queried on each get(), so their own scoping decides whether the
        // inputs are shared.
        return create(okeLiveProvider.get(), repositoryProvider.get());
    }

    /**
     * Every call returns a new NetworkOptimizer. No instance is cached.
     */
    public static NetworkOptimizer create(LiveRoom okeLive, LiveRepository repository) {
        return new NetworkOptimizer(okeLive, repository);
    }
}
