package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoom;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveStateProvider implements Factory<LiveRoom> {
  private final Provider<LiveModule> commandProvider;

  public LiveStateProvider(Provider<LiveModule> commandProvider) {
    this.commandProvider = commandProvider;
  }

  @Override
  public LiveRoom get() {
    return provide(commandProvider.get());
  }

  /**
   * This calls provideLiveRoom with no arguments, unlike LiveUseCaseProvider, which passes an
   * OkeLiveContext.
   */
  public static LiveRoom provide(LiveModule command) {
    return Preconditions.checkNotNullFromProvides(command.provideLiveRoom());
  }
}
