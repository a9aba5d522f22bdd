package decoration

import com.app.hero.ui.page.web.WebCommand

/** What the decorate page asks its view model to do. */
sealed interface DecorateIntent {
    /** A command from the decorate web page. */
    data class WebCommandIntent(val command: WebCommand) : DecorateIntent

    /** The preview animation ended: play the last sent gift again. */
    data object ReloadIntent : DecorateIntent

    /** A gift animation started: play its sound ([soundUrl], [soundVersion]). */
    data class GiftSelectedIntent(val soundUrl: String?, val soundVersion: Int?) : DecorateIntent

    /** Clear the preview. */
    data object ResetIntent : DecorateIntent
}
