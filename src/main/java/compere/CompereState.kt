package compere

/** The host background-music screen's state: the room's background-music queue state. */
data class CompereState(val queue: com.app.hero.ui.page.live.utils.CompereState)
