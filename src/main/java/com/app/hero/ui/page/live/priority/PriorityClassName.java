/*
 * Dagger string factory that returns ResultCallback.getName() from both get() and the static
 * className(), and rejects null.
 */
package com.app.hero.ui.page.live.priority;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PriorityClassName implements Factory<String> {
    @Override
    public String get() {
        return className();
    }

    public static String className() {
        // The result is checkNotNullFromProvides applied to ResultCallback.getName().
        return Preconditions.checkNotNullFromProvides(ResultCallback.getName());
    }
}
