package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveUser

interface ChatBroadcaster {
    // Sends the text as an AI QA message to the given users
    fun broadcast(roomUser: LiveUser, text: String, userIds: List<Long>, currTime: Float)

    // Factory to create instances from resources
    companion object ChatBroadcasterFactory {
        // Always builds a new ChatBroadcasterImpl from the given resources. Nothing is cached
        // between calls.
        fun create(resources: Resources): ChatBroadcaster = ChatBroadcasterImpl(resources)
    }
}
