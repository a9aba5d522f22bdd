package com.app.hero.ui.page.live;

public final class LiveViewModelFactory implements hl.a_2 {
  /**
   * A new LiveViewModel is created on every call, so no instance is shared.
   */
  public static LiveViewModel provide() {
    return new LiveViewModel();
  }
}
