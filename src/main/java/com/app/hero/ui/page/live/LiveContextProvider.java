package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.model.AppDatabase;
import com.app.hero.ui.page.live.utils.LiveSession;
import com.app.hero.ui.page.live.utils.LiveSettings;
import com.app.hero.ui.page.live.utils.OkeLiveContext;
import com.app.hero.ui.page.live.utils.RoomUserRepository;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer;

import dagger.internal.Preconditions;

public final class LiveContextProvider {
  /**
   * All six dependencies go unchanged, in this order, to module.provideLiveContext. Reordering
   * the parameters here means reordering them at every call site too.
   */
  public static OkeLiveContext provide(LiveModule module, Context context, LiveSettings config,
      AppDatabase appDatabase, SoundEffectPlayer soundEffectPlayer, LiveSession passportState,
      RoomUserRepository roomUserRepository) {
    return Preconditions.checkNotNullFromProvides(module.provideLiveContext(context, config, appDatabase, soundEffectPlayer, passportState, roomUserRepository));
  }
}
