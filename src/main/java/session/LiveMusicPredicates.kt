package session

import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser

/** Who a song or user is relative to this user (ServerClock.uid). */
object LiveMusicPredicates {

    /** This user queued (and sings) [song]. */
    @JvmStatic
    fun isMine(song: LiveSong): Boolean = song.uid == ServerClock.uid

    /** [user] is this user. */
    @JvmStatic
    fun isMine(user: LiveUser): Boolean = user.uid == ServerClock.uid

    /** The local oke player runs the song only on the singer's own device. */
    @JvmStatic
    fun usesOkePlayer(song: LiveSong): Boolean = isMine(song)
}
