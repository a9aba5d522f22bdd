/*
 * Creates a new SongInfoSource shared flow with no replay, so emissions made while nobody is
 * subscribed are dropped.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableSharedFlow

internal object SharedFlowFactory : () -> MutableSharedFlow<SongInfoSource> {
    override fun invoke(): MutableSharedFlow<SongInfoSource> {
        return MutableSharedFlow()
    }
}
