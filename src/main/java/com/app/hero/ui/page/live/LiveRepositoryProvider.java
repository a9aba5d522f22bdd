package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.model.AppDatabase;
import com.app.hero.ui.page.live.utils.OkeLiveContext;
import com.app.hero.ui.page.live.utils.RoomUserRepository;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer;

import mk.b_2;

public final class LiveRepositoryProvider implements hl.a_2 {
  /**
   * All six dependencies go unchanged, in this order, to command.provideLiveContext. Reordering
   * the parameters here means reordering them at every call site too.
   */
  public static OkeLiveContext provide(SongCommand command, Context context, x3.e_2 config,
      AppDatabase appDatabase, SoundEffectPlayer soundEffectPlayer, p3.c_2 passportState,
      RoomUserRepository roomUserRepository) {
    return b_2.c(command.provideLiveContext(context, config, appDatabase, soundEffectPlayer, passportState, roomUserRepository));
  }
}
