package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoom;
import com.app.hero.ui.page.live.utils.OkeLiveContext;

import mk.b_2;

public final class LiveUseCaseProvider implements hl.a_2 {
  /**
   * This uses the overload that takes a context, unlike LiveStateProvider, which calls
   * provideLiveRoom with no arguments.
   */
  public static LiveRoom provide(SongCommand command, OkeLiveContext context) {
    return b_2.c(command.provideLiveRoom(context));
  }
}
