/*
 * Models the typed payloads of live-room messages as a sealed set of Gson-mapped data classes.
 * Most payloads use single-letter JSON keys. Burst maps its fields onto the LiveSoundResource
 * properties. The companion turns any payload back into a JSON tree through GsonProvider.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.GsonProvider
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import gift.ContentExtra

sealed interface MessageContent {
    data class Gift(
        //是否有试佩
        @field:SerializedName("isTryGift") val isTryGift: Int? = null,
        @field:SerializedName("giftMsg") val giftMsg: ContentExtra? = null,
    ) : MessageContent,LiveSongSource {
        /**
         * Returns a JsonElement tree, not a string, by passing this payload to the companion
         * helper.
         */
        fun toJson() = MessageContent.toJson(this)
        override val giftExtra: ContentExtra? get() = giftMsg
    }
    /**
     * The keys do not follow declaration order: touch sound reads "e" and touch animation reads
     * "f".
     */
    data class LuckyBubble(
        @field:SerializedName("a")
        override val bubbleId: Int? = null,
        @field:SerializedName("g")
        override val bubbleType: Int? = null,
        @field:SerializedName("b")
        override val bubbleShowTime: Float? = null,
        @field:SerializedName("c")
        override val bubbleShowAnime: Int? = null,
        @field:SerializedName("d")
        override val bubbleShowSND: Int? = null,
        @field:SerializedName("f")
        override val bubbleTouchAnime: Int? = null,
        @field:SerializedName("e")
        override val bubbleTouchSND: Int? = null,
    ) : MessageContent, BubbleInfo
    data class LiveRoomLevelUp(
        @field:SerializedName("type")
        val type: Int = 0,
        @field:SerializedName("a")
        val lvIntro: String = "",
        @field:SerializedName("b")
        val lvIconUrl: String = "",
    ) : MessageContent, JsCommand
    data class Burst(
        @field:SerializedName("type")
        override val type: Int? = null,
        @field:SerializedName("a")
        val burstId: Int? = null,
        @field:SerializedName("b")
        val burstVersion: Int? = null,
        @field:SerializedName("c")
        val burstUrl: String? = null,
        @field:SerializedName("d")
        val burstPicUrl: String? = null,
        @field:SerializedName("e")
        val burstPassword: String? = null,
        @field:SerializedName("f")
        val burstShowRule: Int? = 0,
        @field:SerializedName("g")
        val _isSupportTouch:  Int? = 0,
        @field:SerializedName("h")
        val webParam:  String? = null,
    ) : MessageContent, LiveSoundResource {
        /**
         * These overrides expose burst fields under LiveSoundResource names: show rule as
         * resourceId, password as path, picture URL as url, and web parameter as name.
         */
        override val resourceId: Int? get() = burstShowRule
        override val path: String? get() = burstPassword
        override val key: String get() = super<LiveSoundResource>.key
        /**
         * Only an explicit 1 in "g" counts as looping; null, 0 or any other value gives false.
         */
        override val isLoop: Boolean get() = _isSupportTouch == 1
        override val url: String? get() = burstPicUrl
        override val name: String? get() = webParam
        /**
         * A missing or null "b" reads as 0, so callers never see a null version.
         */
        val burstVersionOrZero: Int get() = burstVersion?:0
        /**
         * Falls back to an empty string when "c" is absent, so the override stays non-null.
         */
        override val burstUrlOrEmpty: String get() = burstUrl ?:""
    }

    data class RoomDecorateBg(
        @field:SerializedName("bgId")
        val bgId: Int = 0,
        @field:SerializedName("url")
        val url: String = "",
        @field:SerializedName("maskAlpha")
        val maskAlpha: Int = 0,
    ) : MessageContent {
        fun toJson() = MessageContent.toJson(this)
    }

    companion object {
        /**
         * The payload toJson methods share this helper, and it accepts any MessageContent.
         */
        fun toJson(content: MessageContent): JsonElement = GsonProvider.toJsonTree(content)
    }
}
