/*
 * Converts a room message's server extension type to and from its wire number with a Gson adapter
 * attached to the enum, so null, unknown or unreadable values read as None and never fail parsing.
 */
package com.app.hero.model

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Server extension type of a room message (what its otherMsgContent holds); wire: [value]. */
@JsonAdapter(ServerMsgType.Adapter::class, nullSafe = false)
enum class ServerMsgType(val value: Int) {
    None(0),
    /** Lucky bubble. */
    LuckBubble(1),
    /** Burst (full-screen effect with sound), shown to everyone. */
    Burst(2);

    companion object {
        @JvmStatic
        fun of(value: Int): ServerMsgType = entries.firstOrNull { it.value == value } ?: None
    }

    internal class Adapter : TypeAdapter<ServerMsgType>() {
        override fun write(out: JsonWriter, value: ServerMsgType?) {
            if (value == null) out.nullValue() else out.value(value.value)
        }

        override fun read(reader: JsonReader): ServerMsgType {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return None
            }
            val text = reader.nextString()
            // nextString also returns numeric tokens as text, so 2 or "2" reads as Burst, the name
            // "Burst" matches too, and 7 falls through of to None.
            return text.toIntOrNull()?.let(::of) ?: entries.firstOrNull { it.name == text } ?: None
        }
    }
}
