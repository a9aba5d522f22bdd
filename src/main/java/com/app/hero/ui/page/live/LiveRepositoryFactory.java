/*
 * Builds a new LiveRepository on every get() or provide() call; no instance is shared or cached.
 */
package com.app.hero.ui.page.live;

import dagger.internal.Factory;

public final class LiveRepositoryFactory implements Factory<LiveRepository> {
  @Override
  public LiveRepository get() {
    return provide();
  }

  public static LiveRepository provide() {
    return new LiveRepository();
  }
}
