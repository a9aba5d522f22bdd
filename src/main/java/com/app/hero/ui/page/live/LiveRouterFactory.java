package com.app.hero.ui.page.live;

public final class LiveRouterFactory implements hl.a_2 {
  /**
   * A new LiveRepository is created on every call, with no shared instance kept.
   */
  public static LiveRepository provide() {
    return new LiveRepository();
  }
}
