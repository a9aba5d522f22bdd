package com.app.hero.ui.page.live

/** A user level's badge: the level range [minValue]..[maxValue] and how it is drawn. */
data class LiveBadge(
    val level: Int = 0,
    val name: String? = null,
    val iconUrl: String? = null,
    val medalUrl: String? = null,
    val bgUrl: String? = null,
    val frameUrl: String? = null,
    val color: String? = null,
    val minValue: Int = 0,
    val maxValue: Int = 0,
)
