package com.app.hero.ui.page.live.priority;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import c.b_2;

import com.app.hero.ui.page.live.LiveBaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Base activity for PriorityActivity. It creates the component manager lazily and runs field
 * injection once.
 */
public abstract class PriorityActivityBase<B extends l3.a_2> extends LiveBaseActivity<B>
        implements lk.c_2 {

    /**
     * The volatile field and the lock form double-checked locking, so concurrent callers share one
     * manager.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    PriorityActivityBase() {
        // The callback set up here triggers inject(). Repeat triggers are ignored because of the
        // injected flag.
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
            // Throws ClassCastException unless the component is a PriorityComponent and this
            // object unwraps to a PriorityActivity.
            final PriorityComponent priorityComponent = (PriorityComponent) e0();
            priorityComponent.injectActivity((PriorityActivity) lk.e_2.a(
                    this));
        }
    }

    private void registerInjectListener() {
        f7(new b_2() {
            @Override
            public void a(Context context) {
                PriorityActivityBase.this.inject();
            }
        });
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object e0() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ik.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

}
