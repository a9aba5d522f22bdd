/*
 * Builds a LiveViewModel from five dependencies. Each dependency is held as a Provider and
 * resolved only when get() runs. Every call resolves all five again and constructs a new view
 * model, so nothing is cached here, and a provider that returns a new object gives each view model
 * its own instance.
 */
package com.app.hero.ui.page.live;

import analytics.AnalyticsManager;
import androidx.lifecycle.SavedStateHandle;
import com.app.hero.ui.page.live.utils.LiveRoom;
import dagger.internal.Factory;
import dao.LiveDao;
import javax.inject.Provider;

public final class LiveViewModelFactory implements Factory<LiveViewModel> {
  private final Provider<LiveRoom> okeLiveProvider;
  private final Provider<LiveRepository> repositoryProvider;
  private final Provider<AnalyticsManager> logManagerProvider;
  private final Provider<SavedStateHandle> savedStateHandleProvider;
  private final Provider<LiveDao> liveDaoProvider;

  public LiveViewModelFactory(Provider<LiveRoom> okeLiveProvider,
      Provider<LiveRepository> repositoryProvider, Provider<AnalyticsManager> logManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<LiveDao> liveDaoProvider) {
    this.okeLiveProvider = okeLiveProvider;
    this.repositoryProvider = repositoryProvider;
    this.logManagerProvider = logManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.liveDaoProvider = liveDaoProvider;
  }

  @Override
  public LiveViewModel get() {
    // The providers are queried in constructor order, room first and DAO last. The values go
    // straight to provide() without null checks.
    return provide(okeLiveProvider.get(), repositoryProvider.get(), logManagerProvider.get(),
        savedStateHandleProvider.get(), liveDaoProvider.get());
  }

  public static LiveViewModel provide(LiveRoom okeLive, LiveRepository repository,
      AnalyticsManager logManager, SavedStateHandle savedStateHandle, LiveDao liveDao) {
    // The argument order must match LiveViewModel's constructor, because both the repository and
    // the DAO pass through unchanged.
    return new LiveViewModel(okeLive, repository, logManager, savedStateHandle, liveDao);
  }
}
