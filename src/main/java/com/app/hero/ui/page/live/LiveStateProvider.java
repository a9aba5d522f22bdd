/*
 * Supplies a LiveRoom from the no-argument provideLiveRoom() of a LiveModule. get() fetches that
 * module from its provider on each call, and a null room throws instead of being returned.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoom;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveStateProvider implements Factory<LiveRoom> {
  private final Provider<LiveModule> moduleProvider;

  public LiveStateProvider(Provider<LiveModule> moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  @Override
  public LiveRoom get() {
    return provide(moduleProvider.get());
  }

  public static LiveRoom provide(LiveModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideLiveRoom());
  }
}
