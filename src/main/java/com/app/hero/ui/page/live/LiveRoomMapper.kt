/*
 * Copies the room settings from LivePageInfo into a LiveRoomEntity row. Enum fields are stored as
 * their int value.
 */
package com.app.hero.ui.page.live

import entity.LiveRoomEntity

/** Maps the page's room info to the row the local database keeps. */
object LiveRoomMapper {
    /**
     * roomPassword is stored as password; owner, gate, user and detail fields are not copied.
     */
    @JvmStatic
    fun toEntity(info: LivePageInfo): LiveRoomEntity = LiveRoomEntity(
        roomId = info.roomId,
        roomName = info.roomName,
        notice = info.notice,
        privateFlag = info.privateFlag,
        password = info.roomPassword,
        allowMic = info.allowMic,
        coverUrl = info.coverUrl,
        backgroundUrl = info.backgroundUrl,
        themeUrl = info.themeUrl,
        themePreviewUrl = info.themePreviewUrl,
        roomMode = info.roomMode.value,
        seatMode = info.seatMode.value,
        showGiftEffect = info.showGiftEffect,
    )
}
