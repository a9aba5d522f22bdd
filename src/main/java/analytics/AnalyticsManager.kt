package analytics

import logging.Logger

/** The parameters of one analytics event, filled by [param] inside [AnalyticsManager.logEvent]. */
class EventParams {
    internal val values = LinkedHashMap<String, Any?>()
}

/** Adds one parameter to the event being logged. */
fun EventParams.param(key: String, value: Any?) {
    values[key] = value
}

/** One logged event. */
data class LoggedEvent(val event: Analytics.Event, val params: Map<String, Any?>)

/**
 * Records analytics events: each goes to the app log and is kept in [recentEvents] (the last
 * [MAX_KEPT]), where an uploader or a test can read it.
 */
class AnalyticsManager {
    private val events = ArrayDeque<LoggedEvent>()

    val recentEvents: List<LoggedEvent> get() = synchronized(events) { events.toList() }

    fun logEvent(event: Analytics.Event, block: EventParams.() -> Unit = {}) {
        val params = EventParams().apply(block).values.toMap()
        val logged = LoggedEvent(event, params)
        synchronized(events) {
            events.addLast(logged)
            while (events.size > MAX_KEPT) events.removeFirst()
        }
        Logger.i("analytics ${event.eventName} $params")
    }

    companion object {
        const val MAX_KEPT = 100
    }
}
