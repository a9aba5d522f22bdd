package com.app.hero.ui.page.web

/** The commands a web page sends to the app's decorate page, by the name the page uses. */
enum class WebCommandType(val command: String) {
    /** Open the preview on a gift: args = gift id. */
    START("start"),
    /** Send (preview) a gift: args = gift id. */
    SEND("send"),
    /** Apply a configuration: args = base64 JSON payload. */
    CONFIG("config"),
    /** Show a gift's details: args = gift id. */
    GIFT("gift");

    companion object {
        fun start() = START
        fun send() = SEND
        fun config() = CONFIG
        fun gift() = GIFT

        /** The type named [command] (case ignored), or null. */
        fun of(command: String?): WebCommandType? =
            entries.firstOrNull { it.command.equals(command?.trim(), ignoreCase = true) }
    }
}
