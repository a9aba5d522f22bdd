package com.app.hero.model

import com.google.gson.annotations.SerializedName

/** How users take a mic seat; [value] is the number the server and the room settings use
 * (also its JSON form). */
enum class SeatMode(val value: Int) {
    @SerializedName("0")
    Free(0),
    @SerializedName("1")
    Apply(1),
    @SerializedName("2")
    Locked(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): SeatMode = entries.firstOrNull { it.value == value } ?: Free
    }
}
