package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoom;
import com.app.hero.ui.page.live.utils.OkeLiveContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveUseCaseProvider implements Factory<LiveRoom> {
  private final Provider<LiveModule> commandProvider;
  private final Provider<OkeLiveContext> contextProvider;

  public LiveUseCaseProvider(Provider<LiveModule> commandProvider, Provider<OkeLiveContext> contextProvider) {
    this.commandProvider = commandProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveRoom get() {
    return provide(commandProvider.get(), contextProvider.get());
  }

  /**
   * This uses the overload that takes a context, unlike LiveStateProvider, which calls
   * provideLiveRoom with no arguments.
   */
  public static LiveRoom provide(LiveModule command, OkeLiveContext context) {
    return Preconditions.checkNotNullFromProvides(command.provideLiveRoom(context));
  }
}
