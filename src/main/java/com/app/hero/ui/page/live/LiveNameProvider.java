package com.app.hero.ui.page.live;

import mk.b_2;

public final class LiveNameProvider implements hl.a_2 {
  public static String provide() {
    // The value comes from LiveNameSource.provide() and is read again on each call.
    return b_2.c(LiveNameSource.provide());
  }
}
