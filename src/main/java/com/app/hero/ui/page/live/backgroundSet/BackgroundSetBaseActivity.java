package com.app.hero.ui.page.live.backgroundSet;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import c.b_2;

import com.app.hero.ui.page.live.LiveBaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Base activity that builds its activity component once, on first use, and injects itself exactly
 * once through that component.
 */
public abstract class BackgroundSetBaseActivity<B extends l3.a_2> extends LiveBaseActivity<B> implements lk.c_2 {

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully built manager. The
     * lock keeps a second manager from being created.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    BackgroundSetBaseActivity() {
        // Registered in the constructor. The listener calls inject(), and the injected flag turns
        // every later call into a no-op.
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
            // The casts throw ClassCastException unless the component is an AiqaRequest and this
            // object unwraps to a LiveBackgroundSetActivity.
            final AiqaRequest aiqaRequest = (AiqaRequest) e0();
            LiveBackgroundSetActivity backgroundSetActivity = (LiveBackgroundSetActivity) lk.e_2.a(this);
            aiqaRequest.injectActivity(backgroundSetActivity);
        }
    }

    private void registerInjectListener() {
        f7(new b_2() {
            @Override
            public void a(Context context) {
                BackgroundSetBaseActivity.this.inject();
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
