/*
 * Supplies a LiveRoom through provideLiveRoom(context), so the room is built from an
 * OkeLiveContext rather than from the module alone. Each get() asks both providers again, the
 * module first and then the context.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoom;
import com.app.hero.ui.page.live.utils.OkeLiveContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveUseCaseProvider implements Factory<LiveRoom> {
  private final Provider<LiveModule> moduleProvider;
  private final Provider<OkeLiveContext> contextProvider;

  public LiveUseCaseProvider(Provider<LiveModule> moduleProvider, Provider<OkeLiveContext> contextProvider) {
    this.moduleProvider = moduleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveRoom get() {
    return provide(moduleProvider.get(), contextProvider.get());
  }

  public static LiveRoom provide(LiveModule module, OkeLiveContext context) {
    // A null from the module throws here, so callers never receive a null room.
    return Preconditions.checkNotNullFromProvides(module.provideLiveRoom(context));
  }
}
