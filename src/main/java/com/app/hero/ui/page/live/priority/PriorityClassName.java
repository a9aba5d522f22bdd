package com.app.hero.ui.page.live.priority;

import mk.b_2;

public final class PriorityClassName implements hl.a_2 {
    public static String className() {
        // The result is mk.b_2.c applied to ResultCallback.getName().
        return b_2.c(ResultCallback.getName());
    }
}
