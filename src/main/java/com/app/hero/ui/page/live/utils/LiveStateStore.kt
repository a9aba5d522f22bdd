package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

interface LiveStateStore {
    /**
     * Null when no song is shown. Both reset and exit set it back to null.
     */
    val state: StateFlow<SpecifySingViewState?>

    // Handle incoming actions (ExitAction, HdChanged, ResetAction)
    fun dispatch(action: LiveAction)
}
