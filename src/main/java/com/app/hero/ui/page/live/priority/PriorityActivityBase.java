/*
 * Base activity for the live-room priority screen that adds Hilt injection to LiveBaseActivity.
 * Injection runs once, from a listener registered in the constructor that fires when the
 * activity's context becomes available. It gets the generated component, casts it to
 * PriorityComponent and injects this instance, which must be a PriorityActivity. The component
 * manager is created lazily with double-checked locking on componentLock, and the default
 * view-model factory is wrapped by Hilt's activity factory.
 */
package com.app.hero.ui.page.live.priority;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.app.hero.ui.page.live.LiveBaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import androidx.viewbinding.ViewBinding;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class PriorityActivityBase<B extends ViewBinding> extends LiveBaseActivity<B>
        implements GeneratedComponentManager<Object> {

    /**
     * Volatile so that the unlocked read in getComponentManager sees a fully constructed manager.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    PriorityActivityBase() {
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
            injected = true;
            ((PriorityComponent) generatedComponent()).injectActivity((PriorityActivity) UnsafeCasts.unsafeCast(
                    this));
        }
    }

    private void registerInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                PriorityActivityBase.this.inject();
            }
        });
    }

    /**
     * getComponentManager calls this only while componentManager is still null, under the lock. A
     * subclass may override it to supply its own manager.
     */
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
