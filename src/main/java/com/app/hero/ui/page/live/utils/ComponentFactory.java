package com.app.hero.ui.page.live.utils;

public final class ComponentFactory implements hl.a_2 {

    public static RoomUserRepository create() {
        // Every call builds a new RoomUserRepository. Nothing is shared between calls.
        return new RoomUserRepository();
    }
}
