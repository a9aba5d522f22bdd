/*
 * Models the live page screen as loading, empty, loaded with LivePageInfo, or failed.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LivePageInfo

sealed interface UiState {
    object Loading : UiState
    object Empty : UiState
    class ContentState(val info: LivePageInfo) : UiState
    class ErrorState(val throwable: Throwable) : UiState
}
