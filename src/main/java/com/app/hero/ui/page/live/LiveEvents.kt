/*
 * Lists every intent the live room screen can send to LiveViewModel. Data classes carry their
 * payload and compare by value; objects carry nothing and have one instance each.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.GiftInfo
import com.app.hero.model.SongItem
import com.app.hero.ui.page.live.utils.LiveMessage
import settings.RoomSettings

/** The intents the live room screen (and its dialogs) submit to LiveViewModel. */
sealed interface LiveEvents {
    data class ChangeRoom(val roomId: Int) : LiveEvents
    data class SaveText(val text: String) : LiveEvents
    data class SendText(val text: String) : LiveEvents
    data class UpdateSettings(val settings: RoomSettings) : LiveEvents
    data class ShowGift(val gift: GiftInfo) : LiveEvents
    /**
     * Equality compares the lambda reference, so two ConfirmExit events holding different lambdas
     * are never equal.
     */
    data class ConfirmExit(val onConfirm: () -> Unit) : LiveEvents
    data class RequestSong(val song: SongItem) : LiveEvents
    data class RemoveUser(val userId: Long) : LiveEvents
    data class HandleMessage(val message: LiveMessage) : LiveEvents
    /**
     * The payload-free requests; each object is a single shared instance.
     */
    object Refresh : LiveEvents
    object Reset : LiveEvents
    object LoadRoomDetail : LiveEvents
    object AgreePolicy : LiveEvents
    object ShowNextMessage : LiveEvents
    object RechargeSuccess : LiveEvents
    object SyncProgress : LiveEvents
    object ForceRefresh : LiveEvents
    object Share : LiveEvents
    object ClearRoomInfo : LiveEvents
    object CancelJob : LiveEvents
    object ReleaseLock : LiveEvents

    /** Access gate answers from the dialogs. */
    object PasswordConfirmed : LiveEvents
    object Pay : LiveEvents
    object WebDialogClosed : LiveEvents
}
