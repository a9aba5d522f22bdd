package analytics

/** The analytics events and parameter names of the live room. */
object Analytics {
    enum class Event(val eventName: String) {
        EnterRoom("live_enter_room"),
        LeaveRoom("live_leave_room"),
        InvalidRoom("live_invalid_room"),
        ShareRoom("live_share_room"),
    }

    object Param {
        const val ROOM_ID = "room_id"
    }
}
