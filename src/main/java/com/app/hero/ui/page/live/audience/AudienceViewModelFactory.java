/*
 * Builds an AudienceViewModel from a LiveRoom and a SavedStateHandle. Both are resolved from their
 * providers each time get() runs, and each call creates a new view model.
 */
package com.app.hero.ui.page.live.audience;

import androidx.lifecycle.SavedStateHandle;
import com.app.hero.ui.page.live.utils.LiveRoom;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AudienceViewModelFactory implements Factory<AudienceViewModel> {
  private final Provider<LiveRoom> okeLiveProvider;
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public AudienceViewModelFactory(Provider<LiveRoom> okeLiveProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.okeLiveProvider = okeLiveProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AudienceViewModel get() {
    // The room provider is queried before the saved state handle, and both values pass to
    // provide() unchecked.
    return provide(okeLiveProvider.get(), savedStateHandleProvider.get());
  }

  public static AudienceViewModel provide(LiveRoom okeLive, SavedStateHandle savedStateHandle) {
    return new AudienceViewModel(okeLive, savedStateHandle);
  }
}
