package com.app.hero.ui.page.live

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoom
import kotlinx.coroutines.flow.StateFlow

/** Gives other parts of the live screen read access to the room's page info. */
class LiveInfoViewModel(okeLive: LiveRoom) : ViewModel() {
    val pageInfoFlow: StateFlow<LivePageInfo> = okeLive.observeInfo()
}
