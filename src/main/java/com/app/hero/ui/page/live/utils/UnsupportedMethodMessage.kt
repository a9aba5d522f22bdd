/*
 * Builds the log text for a page call that has no handler, printing "null" when the method is
 * absent.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.utils.JsBridgeMessages.JsCallMessage

internal class UnsupportedMethodMessage(
    private val command: JsCallMessage
) : () -> String {
    override fun invoke(): String {
        return "not supported method: ${command.method ?: "null"}"
    }
}
