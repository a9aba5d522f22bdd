package com.app.hero.ui.page.live;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LiveGiftKeyProvider implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    // The value comes from LiveGiftKeySource.provide() and is read again on each call.
    return Preconditions.checkNotNullFromProvides(LiveGiftKeySource.provide());
  }
}
