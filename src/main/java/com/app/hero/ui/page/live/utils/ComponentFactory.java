/*
 * Dagger factory that builds a new RoomUserRepository on every get() or create() call and keeps no
 * instance.
 */
package com.app.hero.ui.page.live.utils;

import dagger.internal.Factory;

public final class ComponentFactory implements Factory<RoomUserRepository> {

    @Override
    public RoomUserRepository get() {
        return create();
    }

    public static RoomUserRepository create() {
        return new RoomUserRepository();
    }
}
