package com.app.hero.ui.page.live.audience;

import hl.a_2;

public final class AudienceDescriptionProvider implements a_2 {
  public static String provide() {
    // The value comes from AudienceDescriptionSource.provide() and is read again on each call.
    return mk.b_2.c(AudienceDescriptionSource.provide());
  }
}
