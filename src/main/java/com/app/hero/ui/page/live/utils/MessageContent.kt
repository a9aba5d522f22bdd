package com.app.hero.ui.page.live.utils

import com.app.hero.model.GsonProvider
import com.google.gson.JsonElement
import gift.ContentExtra
import serialization.FieldAlias

sealed interface MessageContent {
    data class Gift(
        //是否有试佩
        @field:FieldAlias("isTryGift") val isTryGift: Int? = null,
        @field:FieldAlias("giftMsg") val giftMsg: ContentExtra? = null,
    ) : MessageContent,LiveSongSource {
        fun toJson() = MessageContent.toJson(this)
        /**
         * Null whenever the message carries no giftMsg.
         */
        override val repository: ContentExtra? get() = giftMsg
    }
    /**
     * The single-letter aliases are the serialized keys and don't follow declaration order ("g" is
     * bubbleType, "f"/"e" touch), so keep them when renaming properties.
     */
    data class LuckyBubble(
        @field:FieldAlias("a")
        override val bubbleId: Int? = null,
        @field:FieldAlias("g")
        override val bubbleType: Int? = null,
        @field:FieldAlias("b")
        override val bubbleShowTime: Float? = null,
        @field:FieldAlias("c")
        override val bubbleShowAnime: Int? = null,
        @field:FieldAlias("d")
        override val bubbleShowSND: Int? = null,
        @field:FieldAlias("f")
        override val bubbleTouchAnime: Int? = null,
        @field:FieldAlias("e")
        override val bubbleTouchSND: Int? = null,
    ) : MessageContent, BubbleInfo
    data class LiveRoomLevelUp(
        @field:FieldAlias("type")
        val type: Int = 0,
        @field:FieldAlias("a")
        val lvIntro: String = "",
        @field:FieldAlias("b")
        val lvIconUrl: String = "",
    ) : MessageContent, JsCommand
    data class Burst(
        @field:FieldAlias("type")
        override val type: Int? = null,
        @field:FieldAlias("a")
        val burstId: Int? = null,
        @field:FieldAlias("b")
        val burstVersion: Int? = null,
        @field:FieldAlias("c")
        val burstUrl: String? = null,
        @field:FieldAlias("d")
        val burstPicUrl: String? = null,
        @field:FieldAlias("e")
        val burstPassword: String? = null,
        @field:FieldAlias("f")
        val burstShowRule: Int? = 0,
        @field:FieldAlias("g")
        val _isSupportTouch:  Int? = 0,
        @field:FieldAlias("h")
        val webParam:  String? = null,
    ) : MessageContent, LiveSoundResource {
        /**
         * These members are read from differently named fields; remapping one changes what
         * consumers of LiveSoundResource receive.
         */
        override val resourceId: Int? get() = burstShowRule
        override val path: String? get() = burstPassword
        override val key: String get() = super<LiveSoundResource>.key
        /**
         * Only the value 1 counts; null or 0 means false.
         */
        override val isLoop: Boolean get() = _isSupportTouch == 1
        override val url: String? get() = burstPicUrl
        override val name: String? get() = webParam
        /**
         * A missing version reads as 0 and a missing URL as an empty string.
         */
        val burstVersionOrZero: Int get() = burstVersion?:0
        override val burstUrlOrEmpty: String get() = burstUrl ?:""
    }

    data class RoomDecorateBg(
        @field:FieldAlias("bgId")
        val bgId: Int = 0,
        @field:FieldAlias("url")
        val url: String = "",
        @field:FieldAlias("maskAlpha")
        val maskAlpha: Int = 0,
    ) : MessageContent {
        fun toJson() = MessageContent.toJson(this)
    }

    /**
     * Every content type's toJson goes through this one GsonProvider call.
     */
    companion object {
        fun toJson(content: MessageContent): JsonElement = GsonProvider.toJsonTree(content)
    }
}
