// Stand-in for the native karaoke live SDK (com.mir.okelive): the room callbacks. Every callback
// has an empty default so listeners override only what they handle.
package com.mir.okelive

interface OkeLiveListener {
    fun onEnterSuccess() {}
    fun onDisConnected() {}
    fun onRecvMsg(data: ByteArray?, from: QueueUser?) {}
    fun onUpdateCacheUserInfo(userIds: LongArray?) {}
    fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {}
    fun onUserExit(aUser: QueueUser?) {}
    fun onRecordIsOpend() {}
    fun on16kBufOut(buf: ByteArray?, size: Int) {}
    fun onAcceptChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {}
    fun onExitChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {}
    fun onGameDataCallBack(data: ByteArray?) {}
    fun onGetSongCount(aSongCount: Short) {}
    fun onHostMicGetSongDuration(song: QueueSong?): Int = 0
    fun onHostModeGiveupSing(song: QueueSong?) {}
    fun onHostModeNextSong(song: QueueSong?, user: QueueUser?) {}
    fun onHostModeSongAdd(song: QueueSong?, user: QueueUser?) {}
    fun onHostModeSongListChanged(songs: Array<QueueSong?>?) {}
    fun onHostModeSpecifySing(song: QueueSong?) {}
    fun onHostModeSpecifySingTiemout(song: QueueSong?) {}
    fun onHostModeStartSing(song: QueueSong?) {}
    fun onHostModeStopSing(song: QueueSong?) {}
    fun onKeyChanged(key: Byte) {}
    fun onLmAllOffline(aSong: QueueSong?, aUser: QueueUser?) {}
    fun onMoveSong(aSong: QueueSong?, aUser: QueueUser?) {}
    fun onPriorityCountChanged(aSong: QueueSong?) {}
    fun onPrioritySong(aSong: QueueSong?, aUser: QueueUser?, aCount: Int) {}
    fun onReceiveOkPlayerState(aState: Int, time: Float) {}
    fun onReqChorus(aSong: QueueSong?, aUser: QueueUser?) {}
    fun onRestoreSong(aSong: QueueSong?) {}
    fun onSongAdd(aSong: QueueSong?, aUser: QueueUser?) {}
    fun onStramPlayerPlayTimeChanged(time: Float) {}
    fun onVoiceVolume(volume: Float, uid: Long) {}
}
