/*
 * Wires Hilt injection into a plain AndroidX fragment. On attach, it builds a context wrapper tied
 * to this fragment once and then injects the fragment as an AudienceFragment through
 * AudienceComponent. getContext and onGetLayoutInflater expose that wrapper. The component manager
 * behind generatedComponent() is created lazily with double-checked locking. Reattaching to a
 * different activity fails its state check.
 */
package com.app.hero.ui.page.live.audience;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltAudienceFragment extends Fragment implements GeneratedComponentManager<Object> {
  /**
   * Created on the first attach and never replaced, so it stays bound to that first activity.
   */
  private ContextWrapper contextWrapper;

  /**
   * Remains false until initContext runs, which makes getContext return null before the first
   * attach whenever the host context is null.
   */
  private boolean disableGetContextFix;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  HiltAudienceFragment() {}

  private void initContext() {
    // The wrapper is built only once. disableGetContextFix is recorded at that same moment and never
    // updated later.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // After detach the host context is null, so this returns null unless the fix was recorded as
    // disabled. In that case the old wrapper is returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Initialising the wrapper before injecting means getContext already returns the wrapper while
    // dependencies are being supplied.
    initContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Wraps the inflater's own context for this fragment, so views inflated from it resolve their
    // context through the fragment.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A fragment that keeps its wrapper must not be attached to another activity.
    ContextWrapper wrapper = contextWrapper;
    // The check passes on first attach because the wrapper is still null. Afterwards it passes
    // only when the new activity is the same instance the wrapper was built from.
    Preconditions.checkState(
        wrapper == null|| FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContext();
    // Whichever attach overload runs second finds the wrapper set and the injected flag true, so
    // this does nothing.
    inject();
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed to Hilt's fragment factory and remains the fallback for
    // view models it does not build.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    // The flag is set before the call, so a re-entrant or repeated attach never injects twice.
    if (!injected) {
      injected = true;
      ((AudienceComponent) generatedComponent()).inject((AudienceFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
