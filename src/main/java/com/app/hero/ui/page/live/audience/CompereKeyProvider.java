package com.app.hero.ui.page.live.audience;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CompereKeyProvider implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    // The value comes from CompereKeySource.provide() and is read again on each call.
    return Preconditions.checkNotNullFromProvides(CompereKeySource.provide());
  }
}
