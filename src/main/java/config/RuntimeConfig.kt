package config

import com.app.hero.ui.page.live.LiveBadge
import com.app.hero.ui.page.live.LiveConfig

/** The live settings and level badges loaded from the server during this run of the app. */
object RuntimeConfig {
    @Volatile
    var liveConfig: LiveConfig = LiveConfig()
        private set

    @Volatile
    var levelBadges: List<LiveBadge> = emptyList()
        private set

    @JvmStatic
    fun update(config: LiveConfig) {
        liveConfig = config
    }

    @JvmStatic
    fun updateLevels(badges: List<LiveBadge>) {
        levelBadges = badges.sortedBy { it.level }
    }

    /** The badge of [level], or null when the levels are not loaded. */
    @JvmStatic
    fun badgeForLevel(level: Int): LiveBadge? = levelBadges.firstOrNull { it.level == level }

    @JvmStatic
    fun badgeForIcon(iconUrl: String?): LiveBadge? = levelBadges.firstOrNull { it.iconUrl == iconUrl }
}
