package com.app.hero.model

import com.google.gson.annotations.SerializedName

/** How a queued song is sung (the queue's sing type): alone, as link-mic chorus, by the host (compere) or as an AI Q&A game. */
enum class MicType {
    @SerializedName("0") Normal,
    @SerializedName("1") Chorus,
    @SerializedName("2") Compere,
    @SerializedName("3") AIQA;

    /** The kind of song this mic type plays. */
    val songInfo: SongInfo
        get() = when (this) {
            Compere -> SongInfo.Compere
            AIQA -> SongInfo.AIQA
            else -> SongInfo.Normal
        }
}
