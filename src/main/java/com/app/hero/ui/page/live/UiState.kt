package com.app.hero.ui.page.live

import androidx.paging.PagingData
import com.app.hero.model.ChatMessage
import com.app.hero.model.LiveUser
import com.app.hero.ui.page.live.audience.AudienceEntry
import com.app.hero.ui.page.live.utils.JsCommand
import com.app.hero.ui.page.live.utils.LiveSoundResource
import dialog.DialogConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import paging.PageData

/** The live room page's state: the room's flows the screen collects, and two page flags. */
data class UiState(
    val roomIdFlow: StateFlow<Int>,
    val audienceCountFlow: Flow<Int>,
    val audienceFlow: Flow<PageData<AudienceEntry>>,
    val chatFlow: Flow<PagingData<ChatMessage>>,
    val roomEventFlow: Flow<JsCommand>,
    val userListFlow: StateFlow<List<LiveUser>>,
    val positionFlow: StateFlow<Float>,
    val durationFlow: StateFlow<Float>,
    val messageFlow: StateFlow<LiveToast?>,
    val playStateFlow: Flow<Boolean>,
    val commandFlow: Flow<LiveSoundResource>,
    /** The room has been joined (the room reported LoadFinishEvent). */
    val isEntered: Boolean = false,
    /** A dialog the page shows until it is answered (null = none). */
    val dialogState: DialogConfig? = null,
)
