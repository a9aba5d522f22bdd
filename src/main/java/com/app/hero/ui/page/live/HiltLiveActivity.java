/*
 * Wires Hilt injection into an activity built on BaseActivity. The constructor registers a
 * listener that runs inject() once a context is available. inject() gets the activity component
 * through getComponentManager(), which creates the manager lazily, and passes this activity to it.
 * The default view model factory is also wrapped by Hilt, so injected view models can be built for
 * this activity.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.context.BaseActivity;

import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltLiveActivity extends BaseActivity implements GeneratedComponentManager<Object> {
  /**
   * Written at most once, inside componentLock. It is volatile so a thread that reads it as
   * non-null also sees a fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before the component's inject call, so any later context callback returns at once.
   */
  private boolean injected = false;

  HiltLiveActivity() {
    addInjectionListener();
  }

  public final ActivityComponentManager getComponentManager() {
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
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((LiveComponent) generatedComponent()).inject((ContainerActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  private void addInjectionListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }
}
