package com.app.hero.model

import com.google.gson.annotations.SerializedName

/** How a room is run; [value] is the number the server and the room settings use
 * (also its JSON form). */
enum class RoomMode(val value: Int) {
    @SerializedName("0")
    Normal(0),
    @SerializedName("1")
    Ktv(1),
    @SerializedName("2")
    Chat(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): RoomMode = entries.firstOrNull { it.value == value } ?: Normal
    }
}
