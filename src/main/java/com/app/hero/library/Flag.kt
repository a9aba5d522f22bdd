package com.app.hero.library

/**
 * A set of delivery bits for a room message (see LiveSdkFacade.FLAG_FIRST / FLAG_SECOND /
 * FLAG_ALL): bit 1 = the first (chat) channel, bit 2 = the second (effects) channel.
 */
data class Flag(val value: Int) {

    infix fun or(other: Flag): Flag = Flag(value or other.value)

    /** True when every bit of [other] is set here. */
    fun has(other: Flag): Boolean = other.value != 0 && (value and other.value) == other.value
}
