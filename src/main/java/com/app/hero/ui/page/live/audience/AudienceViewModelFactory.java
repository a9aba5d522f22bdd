package com.app.hero.ui.page.live.audience;

import hl.a_2;

public final class AudienceViewModelFactory implements a_2 {
  public static AudienceViewModel provide() {
    // A new AudienceViewModel is created on every call, so no instance is shared.
    return new AudienceViewModel();
  }
}
