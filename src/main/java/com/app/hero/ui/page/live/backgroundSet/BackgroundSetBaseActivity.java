/*
 * Base activity that adds Hilt injection to a live-room background-setting screen built on
 * LiveBaseActivity. The constructor registers a listener that runs when the activity's context
 * becomes available. That listener calls inject, which gets the generated component from a lazily
 * built ActivityComponentManager and injects this instance through it. View models are created
 * through Hilt's activity factory, which wraps the default one. The constructor is
 * package-private, so only classes in this package can extend it.
 */
package com.app.hero.ui.page.live.backgroundSet;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.app.hero.ui.page.live.LiveBaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import androidx.viewbinding.ViewBinding;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BackgroundSetBaseActivity<B extends ViewBinding> extends LiveBaseActivity<B> implements GeneratedComponentManager<Object> {

    /**
     * Written once under componentLock. It is volatile so a thread that reads it as non-null
     * outside the lock also sees the fully built manager.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    BackgroundSetBaseActivity() {
        registerInjectListener();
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

    protected void inject() {
        if (!injected) {
            // The flag is set before injecting, so a later context-available event or a direct
            // call does not inject twice. The cast requires this object to be a
            // LiveBackgroundSetActivity.
            injected = true;
            ((AiqaRequest) generatedComponent()).injectActivity((LiveBackgroundSetActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void registerInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                BackgroundSetBaseActivity.this.inject();
            }
        });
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

}
