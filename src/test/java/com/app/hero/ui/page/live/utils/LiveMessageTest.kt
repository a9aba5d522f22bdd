/*
 * Parses LiveMessage JSON with the shared Gson instance and checks the getters, the choice of
 * otherMsgContent subtype and isVisibleTo. The subtype is chosen by serverMsgType first and only
 * then by the message type or a nested type field. ServerClock.uid is global and is changed
 * partway through, so some visibility results depend on the order of the statements.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveMessageTest {
    private fun parse(json: String) = GsonProvider.GSON.fromJson(json, LiveMessage::class.java)

    @Test
    fun parsesChatGiftAndPrivateMessages() {
        ServerClock.uid = 1002
        val chat = parse("""{"type":1,"msgContent":"Ann:hi","sendUserId":"7","sendUserName":"Ann","keyArrays":["Ann"]}""")
        assertEquals(MessageType.TEXT, chat.getType())
        assertEquals("Ann:hi", chat.getContent())
        assertEquals(listOf("Ann"), chat.getKeyArrays())
        assertTrue(chat.isVisibleTo("1002"))
        // A plain chat without otherMsgContent gives null, not an empty extra.
        assertNull(chat.getOtherMsgContent())

        val gift = parse("""{"type":2,"sendUserId":"7","userId":"8","giftId":5,"giftCount":3,
            "otherMsgContent":{"isTryGift":1,"giftMsg":{"visibleIds":"12|1002"}}}""")
        val extra = gift.getOtherMsgContent() as MessageContent.Gift
        assertEquals(1, extra.isTryGift)
        assertEquals("12|1002", extra.giftMsg?.visibleIds)
        assertEquals(3, gift.getGiftCount())
        assertTrue(gift.isVisibleTo("1002"))
        assertFalse(gift.isVisibleTo("1"))

        val private = parse("""{"type":4,"sendUserId":"7","userId":"1002","msgContent":"psst"}""")
        assertTrue(private.isVisibleTo("1002"))
        // For the recipient 1002, the target user is the sender 7.
        assertEquals("7", private.getTargetUserId())
        ServerClock.uid = 9
        // Once the current user is 9, the private message to 1002 is hidden, even when asked for
        // "9".
        assertFalse(private.isVisibleTo("9"))
    }

    @Test
    fun extraFollowsServerTypeThenMessageType() {
        // serverMsgType 2 overrides the unknown type 99 and selects Burst: f gives resourceId 6, g
        // 1 makes isLoop true, and c is the URL.
        val burst = parse("""{"type":99,"serverMsgType":2,"otherMsgContent":{"a":4,"f":6,"g":1,"c":"u"}}""")
        assertTrue(burst.isVisibleTo("1"))
        val b = burst.getOtherMsgContent() as MessageContent.Burst
        assertEquals(6, b.resourceId)
        assertTrue(b.isLoop)
        assertEquals("u", b.burstUrlOrEmpty)

        // serverMsgType 1 selects LuckyBubble even though the type is 2, the gift type.
        val bubble = parse("""{"type":2,"serverMsgType":1,"otherMsgContent":{"a":3,"g":2}}""")
        assertEquals(2, (bubble.getOtherMsgContent() as MessageContent.LuckyBubble).bubbleType)
        // Without serverMsgType, the nested type 1 selects the level-up extra, whose a field is
        // the intro text.
        val levelUp = parse("""{"type":1,"otherMsgContent":{"type":1,"a":"Lv 2","b":"i.png"}}""")
        assertEquals("Lv 2", (levelUp.getOtherMsgContent() as MessageContent.LiveRoomLevelUp).lvIntro)
        val decorate = parse("""{"type":${MessageType.ROOM_DECORATE_BG.value},"otherMsgContent":{"bgId":4,"url":"bg"}}""")
        assertEquals(4, (decorate.getOtherMsgContent() as MessageContent.RoomDecorateBg).bgId)
        // Decorate messages are never shown as chat lines.
        assertFalse(decorate.isVisibleTo("1"))

        val hidden = parse("""{"type":2,"otherMsgContent":{"giftMsg":{"visibleIds":"0"}}}""")
        // visibleIds of "0" hides the gift even from id "0".
        assertFalse(hidden.isVisibleTo("0"))
        val bad = parse("""{"type":2,"otherMsgContent":"not an object"}""")
        // An otherMsgContent that is not an object gives a null extra and leaves the message
        // visible.
        assertNull(bad.getOtherMsgContent())
        assertTrue(bad.isVisibleTo("1"))
    }
}
