package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoom;

import mk.b_2;

public final class LiveStateProvider implements hl.a_2 {
  /**
   * This calls provideLiveRoom with no arguments, unlike LiveUseCaseProvider, which passes an
   * OkeLiveContext.
   */
  public static LiveRoom provide(SongCommand command) {
    return b_2.c(command.provideLiveRoom());
  }
}
