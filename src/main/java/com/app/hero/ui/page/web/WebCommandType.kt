package com.app.hero.ui.page.web

/** The commands a web page sends to the app's decorate page, by the name the page uses. */
class WebCommandType private constructor(val command: String) {

    override fun toString(): String = command

    companion object {
        private val START = WebCommandType("start")
        private val SEND = WebCommandType("send")
        private val CONFIG = WebCommandType("config")
        private val GIFT = WebCommandType("gift")
        private val ALL = listOf(START, SEND, CONFIG, GIFT)

        /** Open the preview on a gift: args = gift id. */
        fun start() = START
        /** Send (preview) a gift: args = gift id. */
        fun send() = SEND
        /** Apply a configuration: args = base64 JSON payload. */
        fun config() = CONFIG
        /** Show a gift's details: args = gift id. */
        fun gift() = GIFT

        /** The type named [command] (case ignored), or null. */
        fun of(command: String?): WebCommandType? =
            ALL.firstOrNull { it.command.equals(command?.trim(), ignoreCase = true) }
    }
}
