package com.app.hero.ui.page.web

import com.google.gson.JsonParser

/** One command from a web page: its [type] and its arguments (strings, in order). */
data class WebCommand(
    private val commandType: WebCommandType,
    private val arguments: List<String> = emptyList(),
) {
    fun type(): WebCommandType = commandType

    fun args(): List<String> = arguments

    companion object {
        /**
         * The command [name] with [args] as the page sent them: a JSON array (`["12"]`), or a plain
         * comma-separated text (`12,3`). Null for an unknown command.
         */
        fun parse(name: String?, args: String?): WebCommand? {
            val type = WebCommandType.of(name) ?: return null
            val text = args?.trim().orEmpty()
            val list = when {
                text.isEmpty() -> emptyList()
                text.startsWith("[") -> runCatching {
                    JsonParser.parseString(text).asJsonArray.map { if (it.isJsonPrimitive) it.asString else it.toString() }
                }.getOrElse { listOf(text) }
                else -> text.split(',').map { it.trim() }
            }
            return WebCommand(type, list)
        }
    }
}
