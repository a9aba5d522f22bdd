/*
 * Builds one AI QA chat message with the room user as sender, adds the app platform and version
 * from AppSettings, and passes it to sendLiveMsg addressed to the given user ids. The room user is
 * also the only entry in the message's name, id, level and colour lists.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveUser
import com.app.hero.model.MessageType
import com.app.hero.model.ChatMessage
import settings.AppSettings

internal class ChatBroadcasterImpl(
    res: Resources,
) : ChatBroadcaster, LiveViewBase(res) {

    override fun broadcast(
        roomUser: LiveUser,
        text: String,
        userIds: List<Long>,
        currTime : Float,

    ) {
         val userId = roomUser.userId
        val userName = roomUser.userName

        val userLevel = roomUser.userLevel.toString()
        val userAvatar = roomUser.userAvatar
        // Each of these lists has exactly one entry, the room user, so index 0 of names, uids and
        // levels all refer to that one user.
        val atNames = mutableListOf(userName)
        val atIds = mutableListOf(userId)
        val atLevels = mutableListOf(userLevel)

        // Colours come from the same list that is passed as atIds, so both follow one order.
        val atColors = resolveUsers(atIds)
        val type = MessageType.AI_QA
        val appPlatform = AppSettings.appPlatform.toString()
        val appVersion = AppSettings.appVersion
        // AI QA message stamped with the playback time in milliseconds.
        val msg = ChatMessage(
            type = type,
            appPlatform = appPlatform,
            appVersion = appVersion,
            content = text,
            names = atNames,
            uids = atIds,
            colors = atColors,
            levels = atLevels,
            sendUserId = userId,
            sendUserName = userName,
            avatar = userAvatar,
            kliveTime = (currTime * 1000).toLong()
        )

        // The id list is turned into a LongArray and spread as varargs, so an empty list passes no
        // target ids.
        sendLiveMsg(msg, tgtIds = *userIds.toLongArray())
    }


}
