/*
 * Commands sent from the web page to the app: add a song with its request, clear, or cancel.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.SongItem
import com.app.hero.ui.page.live.backgroundSet.AiqaRequest

/** WebView => App 的指令消息 */
sealed interface JsCommand {
    data class AddSong(val aiqa: AiqaRequest, val song: SongItem): JsCommand
    object ClearCommand: JsCommand
    object CancelCommand: JsCommand
}
