package com.app.hero.ui.page.live.utils

import com.app.hero.model.GSON
import logging.Logger

/** The attached room's page info as JSON; null when no room is attached or it can't be written. */
internal class RoomInfoTask {
    suspend fun run(): String? {
        val info = LiveManagerMediator.sdk?.observeInfo()?.value ?: return null
        return try {
            GSON.toJson(info)
        } catch (e: Exception) {
            Logger.error(e, "RoomInfoTask")
            null
        }
    }
}
