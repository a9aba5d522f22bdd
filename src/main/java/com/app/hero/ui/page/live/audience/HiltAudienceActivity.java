package com.app.hero.ui.page.live.audience;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.context.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class HiltAudienceActivity extends BaseActivity implements lk.c_2 {
  /**
   * This is volatile so the unlocked null check in getComponentManager sees a fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  HiltAudienceActivity() {
    // This runs from the constructor, before any other method of the activity.
    addInjectionListener();
  }

  public final ActivityComponentManager getComponentManager() {
    // Double-checked locking: the second null check inside the lock stops two threads from each
    // creating a manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object e0() {
    return getComponentManager().e0();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ik.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    // The flag makes repeated calls do nothing, so this activity is injected at most once.
    if (!injected) {
      injected = true;
      ((AudienceActivityComponent) e0()).inject((AudienceActivity) lk.e_2.a(this));
    }
  }

  private void addInjectionListener() {
    f7(new c.b_2() {
      @Override
      public void a(Context context) {
        inject();
      }
    });
  }
}
