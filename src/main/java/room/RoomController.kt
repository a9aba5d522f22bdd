package room

import com.app.hero.ui.page.live.utils.PageEvent
import com.app.hero.ui.page.live.utils.isSelf
import com.mir.okelive.QueueUser
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import logging.Logger

/**
 * Turns the SDK's room-level callbacks into page events for the live room: being deleted from the
 * room (kicked) gives [PageEvent.ExitEvent], a successful entry [PageEvent.LoadFinishEvent] (which
 * closes a reconnect dialog still open). The LiveRoom merges [pageEvents] into observeEvents(); it
 * reports a lost connection (RetryEvent) itself.
 */
class RoomController private constructor() {

    private val events = MutableSharedFlow<PageEvent>(extraBufferCapacity = 16)
    val pageEvents: SharedFlow<PageEvent> = events.asSharedFlow()

    /**
     * Called when the deleted user or the deleting user is this user. Only the deletion of this
     * user ends the stay in the room.
     */
    fun onUserDeleted(deleted: QueueUser?, by: QueueUser?, roomId: String) {
        Logger.log("onUserDeleted ${deleted?.userId} by ${by?.userId} in $roomId")
        if (deleted != null && deleted.isSelf()) {
            events.tryEmit(PageEvent.ExitEvent)
        }
    }

    fun onEnterSuccess() {
        events.tryEmit(PageEvent.LoadFinishEvent)
    }

    companion object {
        private val instance = RoomController()

        @JvmStatic
        fun getInstance(): RoomController = instance
    }
}
