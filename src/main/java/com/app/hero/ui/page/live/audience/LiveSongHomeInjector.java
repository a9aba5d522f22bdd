/*
 * Lets a component inject dependencies into a LiveSongHomeWebFragment.
 */
package com.app.hero.ui.page.live.audience;

public interface LiveSongHomeInjector {
    void inject(LiveSongHomeWebFragment injectedFragment);
}
