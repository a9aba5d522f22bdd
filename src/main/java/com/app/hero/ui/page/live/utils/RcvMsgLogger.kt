/*
 * Builds the log text for a received message string only when it is called.
 */
package com.app.hero.ui.page.live.utils

internal class RcvMsgLogger(private val msg: String) : () -> String {
    override fun invoke(): String {
        return "onRcvMsg msgStr: ${msg}"
    }
}
