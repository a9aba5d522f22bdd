package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.Flow
import viewer.LiveViewer

/**
 * Both members may be null, so callers must handle the case where they are absent.
 */
interface ViewerCountSource {
    // Emits the viewer count
    val viewerCount: Flow<Int>?

    // Paged source of viewers
    val pagingSource: androidx.paging.PagingSource<Int, LiveViewer>?
}
