/*
 * Dagger string factory whose get() and static className() both return
 * BackgroundSetName.getName(), which is rejected if null.
 */
package com.app.hero.ui.page.live.backgroundSet;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BackgroundSetClassName implements Factory<String> {
  @Override
  public String get() {
    return className();
  }

  public static String className() {
    // The result comes from checkNotNullFromProvides applied to BackgroundSetName.getName().
    return Preconditions.checkNotNullFromProvides(BackgroundSetName.getName());
  }
}
