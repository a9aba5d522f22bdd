/*
 * Receives OkeLiveListener engine callbacks and routes some of them to a LiveManagerMediator: user
 * removal, record-open, 16k audio buffers, disconnect, enter success and voice volume. The
 * song-queue, chorus and host-mode callbacks only write a log line. By default the mediator is the
 * LiveManager singleton cast to LiveManagerMediator, so that singleton must implement the
 * interface or construction throws ClassCastException. The class is open, and subclasses reach the
 * mediator through getMediator.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkeLiveListener
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import live.LiveManager
import logging.Logger
import room.RoomController

/**
 * Реализация интерфейса: часть событий передаётся в LiveManagerMediator, остальные только логируются
 */
open class LiveListenerAdapter(private val mediator: LiveManagerMediator = LiveManager.getInstance() as LiveManagerMediator) : OkeLiveListener {

    /**
     * Gives subclasses the constructor-supplied mediator, since the property itself is private.
     */
    protected fun getMediator(): LiveManagerMediator {
        return mediator
    }

    /**
     * RoomController is told only when either the deleted user or the acting user is the local
     * user, with the room id passed as text. The mediator hears of every deletion with a non-null
     * deleted user, whoever made it.
     */
    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        // если затронут текущий юзер
        if (aDeledUser?.isSelf() == true || aUser?.isSelf() == true) {
            RoomController.getInstance().onUserDeleted(aDeledUser, aUser, LiveSdkFacade.roomId.toString())
        }
        aDeledUser?.let { mediator.onUserRemoved(it.userId) }
    }

    /**
     * Logs before forwarding, unlike the other forwarded callbacks.
     */
    override fun onRecordIsOpend() {
        Logger.log("onRecordIsOpend")
        mediator.onRecordIsOpend()
    }

    /**
     * Forwards the raw buffer and its size untouched; buf may be null.
     */
    override fun on16kBufOut(buf: ByteArray?, size: Int) {
        mediator.on16kBufOut(buf, size)
    }

    override fun onAcceptChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        Logger.log("onAcceptChorus")
    }

    override fun onDisConnected() {
        mediator.onDisConnected()
    }

    override fun onEnterSuccess() {
        mediator.onEnterSuccess()
    }

    override fun onExitChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        Logger.log("onExitChorus")
    }

    override fun onGameDataCallBack(data: ByteArray?) {
        Logger.log("onGameDataCallBack")
    }

    override fun onGetSongCount(aSongCount: Short) {
        Logger.log("onGetSongCount $aSongCount")
    }

    override fun onHostMicGetSongDuration(song: QueueSong?): Int {
        Logger.log("onHostMicGetSongDuration")
        return 0
    }

    override fun onHostModeGiveupSing(song: QueueSong?) {
        Logger.log("onHostModeGiveupSing")
    }

    override fun onHostModeNextSong(song: QueueSong?, user: QueueUser?) {
        Logger.log("onHostModeNextSong")
    }

    override fun onHostModeSongAdd(song: QueueSong?, user: QueueUser?) {
        Logger.log("onHostModeSongAdd")
    }

    override fun onHostModeSongListChanged(songs: Array<QueueSong?>?) {
        Logger.log("onHostModeSongListChanged")
    }

    override fun onHostModeSpecifySing(song: QueueSong?) {
        Logger.log("onHostModeSpecifySing")
    }

    override fun onHostModeSpecifySingTiemout(song: QueueSong?) {
        Logger.log("onHostModeSpecifySingTiemout")
    }

    override fun onHostModeStartSing(song: QueueSong?) {
        Logger.log("onHostModeStartSing")
    }

    override fun onHostModeStopSing(song: QueueSong?) {
        Logger.log("onHostModeStopSing")
    }

    override fun onKeyChanged(key: Byte) {
        Logger.log("onKeyChanged")
    }

    override fun onLmAllOffline(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onLmAllOffline")
    }

    override fun onMoveSong(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onMoveSong")
    }

    override fun onPriorityCountChanged(aSong: QueueSong?) {
        Logger.log("onPriorityCountChanged")
    }

    override fun onPrioritySong(aSong: QueueSong?, aUser: QueueUser?, aCount: Int) {
        Logger.log("onPrioritySong")
    }

    /**
     * Only the state code and time are logged; no state change is passed on.
     */
    override fun onReceiveOkPlayerState(aState: Int, time: Float) {
        Logger.log("onReceiveOkPlayerState $aState $time")
    }

    override fun onReqChorus(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onReqChorus")
    }

    override fun onRestoreSong(aSong: QueueSong?) {
        Logger.log("onRestoreSong")
    }

    override fun onSongAdd(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onSongAdd")
    }

    override fun onStramPlayerPlayTimeChanged(time: Float) {
        Logger.log("onStramPlayerPlayTimeChanged $time")
    }

    /**
     * A null user is ignored; otherwise removal takes the same mediator path as onDeleteUser.
     */
    override fun onUserExit(aUser: QueueUser?) {
        aUser?.let {
            // юзер вышел
            mediator.onUserRemoved(it.userId)
        }
    }

    override fun onVoiceVolume(volume: Float, uid: Long) {
        mediator.onVoiceVolume(volume, uid)
    }
}
