package com.app.hero.model

import com.google.gson.annotations.SerializedName

/** The song's own sing type: a solo song or a duet (chorus) song. */
enum class SingType {
    @SerializedName("0") Normal,
    @SerializedName("1") Chorus,
}
