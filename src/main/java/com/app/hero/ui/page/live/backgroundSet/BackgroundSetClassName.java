package com.app.hero.ui.page.live.backgroundSet;

import mk.b_2;

public final class BackgroundSetClassName implements hl.a_2 {
  public static String className() {
    // The result comes from mk.b_2.c applied to BackgroundSetName.getName().
    return b_2.c(BackgroundSetName.getName());
  }
}
