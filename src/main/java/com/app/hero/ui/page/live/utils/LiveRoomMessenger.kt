/*
 * Turns live-room events into chat messages and sends them. Each public send method gathers
 * display names, ids, highlight colours and seats from the user or song models, then builds a
 * localized or template-driven text and fills a ChatMessage. Messages leave by one of three
 * routes: the inherited sendMessage, sendLiveMsg (optionally with LiveSdkFacade.FLAG_SECOND), or
 * LiveSdkFacade.postMessage with FLAG_FIRST, which every song and kick-off notice uses. The
 * listener, challenge and broadcast interface calls are not handled here but forwarded to separate
 * instances that the class creates from the same Resources.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ChatMessage
import android.content.res.Resources
import com.app.hero.model.GiftCurrency
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.MessageType
import com.app.hero.model.SongCategory
import com.app.hero.model.SongInfo
import com.app.hero.model.TargetUser
import com.app.hero.ui.R
import com.app.hero.ui.page.live.ChallengeInfo
import com.app.hero.ui.page.live.LivePageInfo
import settings.AppSettings
import com.app.hero.model.GiftInfo
import gift.GiftResult
import payload.GiftPayload
import text.StringFormatter

/**
 * Acts as a single facade for three roles: it inherits string formatting and colour helpers from
 * LiveViewBase and forwards each interface method to a matching delegate held below.
 */
class LiveRoomMessenger(resources: Resources) : LiveViewBase(resources), LiveRoomListener, LiveChallengeDispatcher, ChatBroadcaster {

    /**
     * Delegates are built once per messenger from the same Resources, so every forwarded call
     * reaches the same instance for the messenger's lifetime.
     */
    private val worker: LiveRoomListener = LiveRoomListener.create(resources)
    private val dispatcher: LiveChallengeDispatcher = LiveChallengeDispatcher.create(resources)
    private val broadcaster: ChatBroadcaster = ChatBroadcaster.create(resources)

    fun sendWelcomeMessage(userInMap: Map<*, LiveUser>) {
        val userNames = mutableListOf<String>()
        val userIds = mutableListOf<String>()
        // Nothing is added to this list in the loop, so the welcome message goes out with an empty
        // seat list.
        val seats = mutableListOf<String>()
        val joinMsg = getString(R.string.into_room_wel)
        val msgBuilder = StringBuilder(joinMsg)
        // The map keys are ignored; only the values are read, in the map's iteration order, which
        // sets the order of names in the text and in the parallel name and id lists.
        for ((index, user) in userInMap.values.withIndex()) {
            val userName = user.userName
            userNames.add(userName)
            userIds.add(user.userId)

            // A comma goes before every name except the first, so users u1 and u2 give welcome
            // text + "u1,u2" + the into_room suffix, with no trailing separator.
            if (index > 0)
                msgBuilder.append(',')
            msgBuilder.append(user.userName)
        }
        msgBuilder.append(getString(R.string.into_room))
        // Colours here come from resolveUsers rather than the mapPlaceholderColors or
        // mapNameColors helpers used by the other senders.
        val highlights = resolveUsers(userIds)
        // The joined text is wrapped in the shared system format, as in sendPrioritySongMessage
        // and sendSystemMessage, which also go through sendMessage.
        val body = format(R.string.system_message_format, msgBuilder)
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = body,
            names = userNames,
            colors = highlights,
            uids = userIds,
            seats = seats,
        )
        sendMessage(systemMessage)
    }

    fun sendCarMessage(
        roomInfo: LivePageInfo,
        roomUser: LiveUser,
        showCarAnim: Boolean,
        isSelfCar: String?
    ) {
        // A missing car name becomes an empty string so the template replacement and fallback
        // format never receive null; the carName field below still carries the raw nullable value.
        val carName = roomUser.carName ?: ""
        val userNames = listOf(roomUser.userName, carName)
        // The second id "-1" is paired with the car name in the names list, so the car name gets a
        // highlight slot without standing for a real user id.
        val userIds = listOf(roomUser.userId, "-1")
        val highlights = mapPlaceholderColors(userIds)
        val appPlatform = AppSettings.appPlatform.toString()
        val appVersion = AppSettings.appVersion
        val userId = roomUser.userId
        val userName = roomUser.userName
        val seats = listOf(roomUser.seat.toString())
        // Priority 0 marks a message whose car animation should play; -1 marks one without it.
        val priority = if(showCarAnim) 0 else -1
        val bizType = "1"
        // A room template takes precedence; its #name# and #car_name# tokens are substituted. The
        // resource format is used only when the room supplies no template at all.
        val title = roomInfo.carMessageTemplate?.replace("#name#", roomUser.userName)?.replace("#car_name#", carName)
            ?: format(R.string.live_room_car_msg, roomUser.userName, carName)
        val message = ChatMessage(
            MessageType.CAR,
            appPlatform = appPlatform,
            appVersion = appVersion,
            bizType = bizType,
            content = title,
            names = userNames,
            colors = highlights,
            uids = userIds,
            seats = seats,
            sendUserId = userId,
            sendUserName = userName,
            carName = roomUser.carName,
            carId = roomUser.carId,
            carUrl = roomUser.carUrl,
            drivingCarId = roomUser.drivingCarId,
            isSelfCar = isSelfCar,
            priority = priority,
            msgVersion = 1
        )
        sendLiveMsg(message)
    }

    fun sendCarTitleMessage(
        roomUser: LiveUser,
        showCarAnim: Boolean,
        showLevelAnim: Boolean,
        isSelfCar: String?
    ) {
        val appPlatform = AppSettings.appPlatform.toString()
        val appVersion = AppSettings.appVersion
        val userId = roomUser.userId
        val userName = roomUser.userName
        val seats = listOf(roomUser.seat.toString())
        val priority = if(showCarAnim) 0 else -1
        val bizType = "1"
        // The content is a hand-built JSON object, not display text: showLevelAnim true gives
        // {"playTitleLevelAnim":1}, false gives {"playTitleLevelAnim":0}.
        val title = "{\"playTitleLevelAnim\":${if(showLevelAnim) 1 else 0}}"
        val message = ChatMessage(
            MessageType.CAR_TITLE,
            appPlatform = appPlatform,
            appVersion = appVersion,
            bizType = bizType,
            content = title,
            sendUserId = userId,
            sendUserName = userName,
            seats = seats,
            carName = roomUser.carName,
            carId = roomUser.carId,
            carUrl = roomUser.carUrl,
            drivingCarId = roomUser.drivingCarId,
            isSelfCar = isSelfCar,
            priority = priority
        )
        // Unlike the plain car message, this one is sent with the second flag.
        sendLiveMsg(message, LiveSdkFacade.FLAG_SECOND)
    }

    /**
     * Builds and sends one gift notice and returns the same message object that was sent.
     */
    fun sendGiftMessage(
        roomInfo: LivePageInfo,
        roomUser: LiveUser,
        target: TargetUser,
        giftInfo: GiftInfo,
        count: Int,
        result: GiftResult
    ): ChatMessage {
        val userNames = mutableListOf(roomUser.userName, target.userName)
        val userIds = mutableListOf(roomUser.userId, target.userId)
        val highlights = mapPlaceholderColors(userIds)
        // Only the sender's seat is listed, even though names and ids hold both sender and target.
        val seats = mutableListOf(roomUser.seat.toString())
        val appPlatform = AppSettings.appPlatform.toString()
        val appVersion = AppSettings.appVersion
        // Without a room gift template the title stays null, so the message is sent with null
        // content.
        val title = roomInfo.giftMessageTemplate?.let {
            // Each token is replaced in turn. For example, "#name1# sent #gift_count# #gift#" with
            // sender s, gift g and count 3 becomes "s sent 3 g".
            var message = it.replace("#name1#", roomUser.userName)
                .replace("#name2#", target.userName)
                .replace("#gift#", giftInfo.name)
                .replace("#integral#", giftInfo.integral.toString())
                .replace("#experice#", giftInfo.experience.toString())
                .replace("#gift_count#", count.toString())
                .replace("#coin#", giftInfo.coin.toString())
            // result.extra is appended only after all replacements, so any token-like text inside
            // it is kept as written.
            message += result.extra
            message
        }
        val giftId = giftInfo.id
        val giftName = giftInfo.name
        val worth = giftInfo.worth
        // Diamond maps to 1; every other currency, including any added later, maps to 2.
        val currency = if (giftInfo.currency == GiftCurrency.Diamond) 1 else 2
        val icon = giftInfo.icon
        val width = giftInfo.width
        val height = giftInfo.height
        val animVersion = giftInfo.animVersion
        val soundVersion = giftInfo.soundVersion
        val animUrl = giftInfo.animUrl
        val soundUrl = giftInfo.soundUrl
        val animType = giftInfo.animType
        val animId = giftInfo.animId
        val buyType = giftInfo.buyType
        val lightType = giftInfo.lightType
        val userId = roomUser.userId
        val userName = roomUser.userName
        val targetUserId = target.userId
        val targetUserName = target.userName
        val giftMessage = ChatMessage(
            MessageType.GIFT,
            appPlatform = appPlatform,
            appVersion = appVersion,
            content = title,
            names = userNames,
            colors = highlights,
            uids = userIds,
            seats = seats,
            sendUserId = userId,
            sendUserName = userName,
            rcvUserId = targetUserId,
            rcvUserName = targetUserName,
            giftId = giftId,
            giftName = giftName,
            giftAmount = count,
            giftPrice = worth,
            giftCurrency = currency,
            giftIcon = icon,
            giftWidth = width,
            giftHeight = height,
            animVersion = animVersion,
            animUrl = animUrl,
            soundVersion = soundVersion,
            soundUrl = soundUrl,
            animType = animType,
            buyType = buyType,
            lightType = lightType,
            animId = animId,
            extra = GiftPayload(giftData = result.giftData).toJsonElement()
        )
        sendLiveMsg(giftMessage)
        return giftMessage
    }

    /**
     * Sends a user chat line; the private form is chosen only when type is PRIVATE_CHAT and a
     * target is supplied.
     */
    fun sendChatMessage(
        roomUser: LiveUser,
        text: String,
        type: MessageType,
        targetUser: TargetUser? = null,
        targetRoomUser: LiveUser? = null
    ) {
        val userId = roomUser.userId
        val userName = roomUser.userName
        val seat = roomUser.seat.toString()
        val userAvatar = roomUser.userAvatar
        val userNames = mutableListOf(userName)
        val userIds = mutableListOf(userId)
        val seats = mutableListOf(seat)
        val chatMessage: String
        // Both conditions must hold. A private type without a target, or a target with another
        // type, falls to the plain "name:text" branch.
        if (type == MessageType.PRIVATE_CHAT && targetUser != null) {
            userNames.add(targetUser.userName)
            userIds.add(targetUser.userId)
            // The target's seat is added only when its room user is known, so seats may hold fewer
            // entries than names and ids.
            targetRoomUser?.let {
                seats.add(it.seat.toString())
            }
            chatMessage = format(R.string.live_room_private_chat_tip2, userName, targetUser.userName, text)
        } else {
            chatMessage = "$userName:$text"
        }
        val highlights = mapPlaceholderColors(userIds)
        val appPlatform = AppSettings.appPlatform.toString()
        val appVersion = AppSettings.appVersion
        // Receiver fields come from targetUser whether or not the private branch ran, so a
        // non-private message can still carry a receiver.
        val targetUserId = targetUser?.userId
        val targetUserName = targetUser?.userName
        val chatMsgInfo = ChatMessage(
            type,
            appPlatform = appPlatform,
            appVersion = appVersion,
            content = chatMessage,
            sendUserId = userId,
            sendUserName = userName,
            avatar = userAvatar,
            rcvUserId = targetUserId,
            rcvUserName = targetUserName,
            names = userNames,
            colors = highlights,
            uids = userIds,
            isPrivateTip = type == MessageType.PRIVATE_CHAT && targetUser != null,
            seats = seats
        )
        sendLiveMsg(chatMsgInfo)
    }

    fun sendDeleteSongMessage(roomSong: LiveSong, usrId: Long) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        // The actor id is compared with the song's uid first, so a self-deletion wins even when
        // that id is positive. With uid 42: usrId 42 gives the self text, 7 gives the ordinary
        // text, and 0 or any negative id gives the system text.
        val message = if (usrId == roomSong.uid) {
            format(R.string.delete_song_self, roomSong.userName, roomSong.songName)
        } else if (usrId > 0) {
            format(R.string.delete_song, roomSong.userName, roomSong.songName)
        } else {
            format(R.string.delete_song_system, roomSong.userName, roomSong.songName)
        }
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendKickOffMessage(roomUser: LiveUser, usrId: Long) {
        val userNames = listOf(roomUser.userName)
        val userIds = listOf(roomUser.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        // Any positive operator id is named as the manager; zero or negative ids are named as the
        // system. The chosen label becomes the second format argument.
        val manage = if (usrId > 0) {
            getString(R.string.manager2)
        } else {
            getString(R.string.system)
        }
        val message = format(R.string.be_shot_off_room, roomUser.userName, manage)
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendGiveUpSongMessage(roomSong: LiveSong) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        // The when is exhaustive over SongInfo, so a new SongInfo value must be handled here
        // before this compiles. The Compere text takes only the user name.
        val message = when (roomSong.info) {
            SongInfo.Normal -> format(R.string.give_up_song, roomSong.userName, roomSong.songName)
            SongInfo.Compere -> format(R.string.give_up_song_compere, roomSong.userName)
            SongInfo.AIQA -> format(R.string.give_up_song_aiqa, roomSong.userName, roomSong.songName)
        }
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendMoveSongMessage(roomSong: LiveSong) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        val message = format(R.string.move_song, roomSong.userName, roomSong.songName)
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendPrioritySongMessage(roomSong: LiveSong, roomUser: LiveUser) {
        // The raw priority template is filled with the operator's name and then the song owner's
        // name, and then wrapped in the system format at the next step.
        val message = StringFormatter.fill(getString(R.string.priority_song), roomUser.userName, roomSong.userName)
        val userNames = listOf(roomUser.userName, roomSong.userName)
        val userIds = listOf(roomUser.userId, roomSong.userId)
        val highlights = mapPlaceholderColors(userIds)
        // This message is sent with an empty seat list.
        val seats = emptyList<String>()
        val body = format(R.string.system_message_format, message)
        val systemMessage = ChatMessage(
            MessageType.PRIORITY,
            content = body,
            names = userNames,
            colors = highlights,
            uids = userIds,
            seats = seats,
        )
        sendMessage(systemMessage)
    }

    fun sendSystemMessage(roomInfo: LivePageInfo) {
        // Rooms without a system message send nothing; the method returns before building a
        // message.
        val message = roomInfo.systemMessage ?: return
        val systemMessage = format(R.string.system_message_format, message)
        val systemMsg = ChatMessage(
            MessageType.SYSTEM,
            content = systemMessage
        )
        sendMessage(systemMsg)
    }

    fun sendAddSongMessage(roomSong: LiveSong) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        // Only Chorus songs use the chorus text; every other category gets the link-microphone
        // text.
        val message = if (roomSong.category == SongCategory.Chorus) {
            format(R.string.live_chorus_add_song, roomSong.userName, roomSong.songName)
        } else {
            format(R.string.live_link_microphone_add_song, roomSong.userName, roomSong.songName)
        }
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendRestoreHonorMessage(roomSong: LiveSong) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        val message = format(R.string.restore_honor_msg, roomSong.userName, roomSong.songName)
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendWaitSongMessage(roomSong: LiveSong) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        // Normal and AIQA texts name only the song, while the Compere text names only the user.
        val message = when (roomSong.info) {
            SongInfo.Normal -> format(R.string.wait_song, roomSong.songName)
            SongInfo.Compere -> format(R.string.wait_song_compere, roomSong.userName)
            SongInfo.AIQA -> format(R.string.wait_song_aiqa, roomSong.songName)
        }
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendGiveUpSongNoticeMessage(roomSong: LiveSong) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        // Produces the same three texts as sendGiveUpSongMessage and posts them with the same
        // flag.
        val message = when (roomSong.info) {
            SongInfo.Normal -> {
                format(R.string.give_up_song, roomSong.userName, roomSong.songName)
            }
            SongInfo.AIQA -> format(R.string.give_up_song_aiqa, roomSong.userName, roomSong.songName)
            SongInfo.Compere -> format(R.string.give_up_song_compere, roomSong.userName)
        }
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    fun sendStartSongMessage(roomSong: LiveSong) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        val message = when (roomSong.info) {
            SongInfo.Normal -> format(R.string.start_song, roomSong.userName, roomSong.songName)
            SongInfo.Compere -> format(R.string.start_song_compere, roomSong.userName)
            SongInfo.AIQA -> format(R.string.start_song_aiqa, roomSong.userName, roomSong.songName)
        }
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    /**
     * When no actor id is passed, the default equals the song's uid, so the self text is chosen.
     */
    fun sendOverSongMessage(roomSong: LiveSong, usrId: Long = roomSong.uid) {
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)
        val highlights = LiveViewBase.mapNameColors(this, userIds)
        val message = when (roomSong.info) {
            SongInfo.Normal -> {
                // The zero check runs before the self check, so a song whose uid is 0 ended with
                // usrId 0 gets the system text. Negative ids match neither check and get the
                // ordinary text, unlike sendDeleteSongMessage, where they count as system.
                if (usrId == 0L)
                    format(R.string.over_song_system, roomSong.userName, roomSong.songName)
                else if (usrId == roomSong.uid)
                    format(R.string.over_song_self, roomSong.userName, roomSong.songName)
                else
                    format(R.string.over_song, roomSong.userName, roomSong.songName)
            }
            SongInfo.Compere -> {
                if (usrId == 0L)
                    format(R.string.over_song_compere_system, roomSong.userName, roomSong.songName)
                else if (usrId == roomSong.uid)
                    format(R.string.over_song_compere_self, roomSong.userName, roomSong.songName)
                else
                    format(R.string.over_song_compere, roomSong.userName, roomSong.songName)
            }
            SongInfo.AIQA -> {
                if (usrId == 0L)
                    format(R.string.over_song_system_aiqa, roomSong.userName, roomSong.songName)
                else if (usrId == roomSong.uid)
                    format(R.string.over_song_self_aiqa, roomSong.userName, roomSong.songName)
                else
                    format(R.string.over_song_aiqa, roomSong.userName, roomSong.songName)
            }
        }
        val systemMessage = ChatMessage(
            MessageType.SYSTEM,
            content = message,
            names = userNames,
            colors = highlights,
            uids = userIds,
        )
        LiveSdkFacade.postMessage(systemMessage, LiveSdkFacade.FLAG_FIRST)
    }

    /**
     * This and the other overrides below add no behaviour of their own; they pass their arguments
     * unchanged to the matching delegate.
     */
    override fun onUserJoin(roomUser: LiveUser) {
        worker.onUserJoin(roomUser)
    }

    override fun showChallenge(
        challenge: ChallengeInfo,
        roomSong: LiveSong,
        completion: Int
    ) {
        // Challenge display goes to the challenge dispatcher, not the room-event worker.
        dispatcher.showChallenge(challenge, roomSong, completion)
    }

    override fun onUserOperate(roomUser: LiveUser, roomUserOp: LiveUser) {
        worker.onUserOperate(roomUser, roomUserOp)
    }

    override fun onUserRequest(roomSong: LiveSong, roomUser: LiveUser) {
        worker.onUserRequest(roomSong, roomUser)
    }

    override fun onUserMute(loginId: String, mute: Boolean) {
        worker.onUserMute(loginId, mute)
    }

    /**
     * Broadcasts use their own delegate, separate from the send methods above; its arguments are
     * passed through unchanged.
     */
    override fun broadcast(roomUser: LiveUser, text: String, userIds: List<Long>, currTime: Float) {
        broadcaster.broadcast(roomUser, text, userIds, currTime)
    }

}
