/*
 * Checks the texts, flags, names, uids and per-name colour lists that the room messenger sends
 * through the fake SDK. setUp builds a standalone room whose session user is 7 and makes 8 the SDK
 * owner, so 8 gets the owner colour and 7 the member colour. sent() decodes every payload the
 * engine sent back into a ChatMessage paired with its flag, and lastText() reads the newest
 * content.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.AppDatabase
import com.app.hero.model.ChallengeType
import com.app.hero.model.ChatMessage
import com.app.hero.model.GiftInfo
import com.app.hero.model.GsonProvider
import com.app.hero.model.MicType
import com.app.hero.model.TargetUser
import com.app.hero.ui.page.live.ChallengeInfo
import com.app.hero.ui.page.live.LivePageInfo
import com.app.hero.ui.page.live.LiveModule
import gift.GiftResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveRoomMessengerTest {
    private lateinit var room: OkeLiveRoom
    private val ann = LiveSongUser(7, "Ann", "", null, null)
    private val bob = LiveSongUser(8, "Bob", "", null, null)

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        val cmd = LiveModule()
        val ctx = cmd.provideLiveContext(app, LiveSettings(), AppDatabase(app, null), null, LiveSession(userId = 7), RoomUserRepository())
        room = cmd.provideLiveRoom(ctx) as OkeLiveRoom
        // Setting the owner here decides which names get OwnerRole.keyColor in the notices below.
        room.sdk.ownerId = 8
    }

    @After
    fun tearDown() = room.release(true)

    private fun sent() = room.sdk.liveSdk.getSentMessages().map {
        it.flag to GsonProvider.GSON.fromJson(String(it.data), ChatMessage::class.java)
    }

    private fun lastText() = sent().last().second.content

    @Test
    fun postsWelcomeGiftAndStartSongNotices() {
        val messenger = room.sdk.messenger
        // linkedMapOf keeps insertion order, so the names, uids and colours come out in the order
        // 7, 8.
        messenger.sendWelcomeMessage(linkedMapOf(1 to ann, 2 to bob))
        // The template's #name1#, #name2#, #gift_count# and #gift# are filled from the sender, the
        // target, the count and the gift name, and GiftResult.extra is appended.
        val info = LivePageInfo(userName = "Host", giftMessageTemplate = "#name1# gave #name2# #gift_count# #gift#")
        messenger.sendGiftMessage(info, ann, TargetUser("8", "Bob"), GiftInfo(id = 5, name = "Rose"), 3, GiftResult(extra = "!"))
        messenger.sendStartSongMessage(RoomSong(iid = 1, uid = 8, userName = "Bob", songName = "Moon"))

        // Takes the first three sent messages in the order they were sent.
        val (welcome, gift, start) = sent()
        // Welcome and start-song notices use FLAG_FIRST, while the gift notice uses FLAG_ALL.
        assertEquals(LiveSdkFacade.FLAG_FIRST.value, welcome.first)
        assertEquals("System: Welcome Ann,Bob to the room", welcome.second.content)
        assertEquals(listOf("Ann", "Bob"), welcome.second.names)
        assertEquals(listOf("7", "8"), welcome.second.uids)
        assertEquals(listOf(LiveRole.MemberRole.keyColor, LiveRole.OwnerRole.keyColor), welcome.second.colors)

        assertEquals(LiveSdkFacade.FLAG_ALL.value, gift.first)
        assertEquals("Ann gave Bob 3 Rose!", gift.second.content)
        // The gift notice gives both names a fixed colour instead of their role colours.
        assertEquals(listOf("158|158|158", "158|158|158"), gift.second.colors)
        assertEquals(5, gift.second.giftId)
        assertEquals("8", gift.second.rcvUserId)

        assertEquals(LiveSdkFacade.FLAG_FIRST.value, start.first)
        assertEquals("Bob starts singing Moon", start.second.content)
        assertEquals(listOf(LiveRole.OwnerRole.keyColor), start.second.colors)
    }

    @Test
    fun picksSelfSystemCompereAndAiqaWording() {
        val messenger = room.sdk.messenger
        val song = RoomSong(iid = 1, uid = 8, userName = "Bob", songName = "Moon")
        // Without an operator the song is reported as finished by the singer; operator 0 means the
        // system, and any other id such as 9 means a manager.
        messenger.sendOverSongMessage(song)
        assertEquals("Bob finished singing Moon", lastText())
        messenger.sendOverSongMessage(song, 0)
        assertEquals("Bob's song Moon was stopped by the system", lastText())
        messenger.sendOverSongMessage(song, 9)
        assertEquals("Bob's song Moon was stopped by a manager", lastText())
        // A Compere song is worded as hosting, and an AIQA song as a Q&A round.
        messenger.sendOverSongMessage(song.copy(micType = MicType.Compere), 9)
        assertEquals("Bob's hosting Moon was stopped by a manager", lastText())
        messenger.sendOverSongMessage(song.copy(micType = MicType.AIQA))
        assertEquals("Bob finished the Q&A round Moon", lastText())
        // An operator equal to the song's owner 8 is reported as the singer's own removal, and -1
        // as removal by the system.
        messenger.sendDeleteSongMessage(song, 8)
        assertEquals("Bob removed the song Moon", lastText())
        messenger.sendDeleteSongMessage(song, -1)
        assertEquals("Bob's song Moon was removed by the system", lastText())
        messenger.sendAddSongMessage(song.copy(micType = MicType.Chorus))
        assertEquals("Bob queued the chorus Moon", lastText())
        messenger.sendGiveUpSongMessage(song.copy(micType = MicType.Compere))
        assertEquals("Bob ended the hosting", lastText())
        // Operator 0 means the user was removed by the system.
        messenger.sendKickOffMessage(ann, 0)
        assertEquals("Ann was removed from the room by the System", lastText())
    }

    @Test
    fun challengeFailedNoticePerType() {
        val messenger = room.sdk.messenger
        val song = RoomSong(iid = 1, uid = 8, userName = "Bob", songName = "Moon")
        // The Time notice reports the configured 60 seconds, not the 45 passed in.
        messenger.showChallenge(ChallengeInfo(ChallengeType.Time, time = 60), song, 45)
        assertEquals("Bob failed the challenge: sang only 60 seconds", lastText())
        // For GiftPercent the count is shown as a percentage, and for GiftCount as a number of
        // gifts.
        messenger.showChallenge(ChallengeInfo(ChallengeType.GiftPercent, time = 30, count = 40), song, 0)
        assertEquals("Challenge failed: in 30 seconds Bob did not get 40%", lastText())
        messenger.showChallenge(ChallengeInfo(ChallengeType.GiftCount, time = 30, count = 5), song, 0)
        assertEquals("Challenge failed: in 30 seconds Bob did not get 5 gifts", lastText())
        assertEquals(LiveSdkFacade.FLAG_FIRST.value, sent().last().first)
        // Challenge notices are sent with FLAG_FIRST and colour only the singer, who is the owner
        // here.
        assertEquals(listOf(LiveRole.OwnerRole.keyColor), sent().last().second.colors)
    }
}
