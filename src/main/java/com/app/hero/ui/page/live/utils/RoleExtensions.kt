/*
 * Equality shorthands for three of the roles; None has no check of its own.
 */
package com.app.hero.ui.page.live.utils

fun LiveMusicRole.isInitiator(): Boolean = this == LiveMusicRole.Initiator
fun LiveMusicRole.isParticipator(): Boolean = this == LiveMusicRole.Participator
fun LiveMusicRole.isRequester(): Boolean = this == LiveMusicRole.Requester
