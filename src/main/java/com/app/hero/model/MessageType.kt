package com.app.hero.model

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Type of a room message; on the wire the number [value]. An unknown number reads as [UNKNOWN].
 */
@JsonAdapter(MessageType.Adapter::class, nullSafe = false)
enum class MessageType(val value: Int) {
    UNKNOWN(-1),
    /** User chat text. */
    TEXT(1),
    GIFT(2),
    /** System notice (welcome, song notices, kick, challenge...). */
    SYSTEM(3),
    PRIVATE_CHAT(4),
    /** Entrance car notice. */
    CAR(5),
    /** Entrance car / title animation (no visible text). */
    CAR_TITLE(6),
    /** The same, as sent by iOS clients. */
    CAR_TITLE_IOS(7),
    /** "Sing first" (priority) notice. */
    PRIORITY(8),
    ROOM_DECORATE_BG(9),
    /** AI Q&A game chat, stamped with kliveTime. */
    AI_QA(10);

    companion object {
        @JvmStatic
        fun of(value: Int): MessageType = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }

    internal class Adapter : TypeAdapter<MessageType>() {
        override fun write(out: JsonWriter, value: MessageType?) {
            if (value == null) out.nullValue() else out.value(value.value)
        }

        override fun read(reader: JsonReader): MessageType {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return UNKNOWN
            }
            val text = reader.nextString()
            return text.toIntOrNull()?.let(::of)
                ?: entries.firstOrNull { it.name == text }
                ?: UNKNOWN
        }
    }
}
