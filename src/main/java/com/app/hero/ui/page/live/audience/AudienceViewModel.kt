package com.app.hero.ui.page.live.audience

import account.ServerClock
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.hero.model.LiveUser
import com.app.hero.ui.page.live.LiveRepository
import com.app.hero.ui.page.live.utils.LiveRoom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import paging.PageData

/**
 * The audience screens' view model (built by AudienceViewModelFactory): the room's audience list
 * (each member with whether the user follows it) and its size. Opened for a room id (extra
 * [EXTRA_ROOM_ID]), it stores that room's info (the owner's followed flag); it enters no room (only the live
 * room's access gate does).
 */
class AudienceViewModel(
    private val okeLive: LiveRoom,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /** The room whose audience is shown: the screen's extra, else the room already joined. */
    val roomId: Int = savedStateHandle.get<Int>(EXTRA_ROOM_ID)?.takeIf { it > 0 } ?: okeLive.roomId

    /** The audience, one page at a time, newest member first. */
    val audience: Flow<PageData<AudienceEntry>> = okeLive.audienceList(viewModelScope)

    val audienceCount: Flow<Int> = okeLive.audienceCount()

    init {
        if (roomId > 0) viewModelScope.launch {
            LiveRepository().roomInfo(roomId, ServerClock.uid).first().onSuccess { okeLive.updateRoomInfo(it) }
        }
    }

    /** The users queued for song [iid], by priority. */
    fun priorityList(iid: Long): Flow<PageData<LiveUser>> = okeLive.priorityList(iid)

    companion object {
        /** The room id extra; the live room screen uses the same key. */
        const val EXTRA_ROOM_ID = "live#room_id"
    }
}
