package session

import com.app.hero.model.LiveSong
import account.ServerClock
import com.app.hero.model.LiveUser

/** Who a song or user is relative to this user (ServerClock.uid). */
object LiveMusicPredicates {

    /** This user queued (and sings) [song]. */
    @JvmStatic
    fun isMine(song: LiveSong): Boolean = ServerClock.isCurrentUser(song.uid)

    /** [user] is this user. */
    @JvmStatic
    fun isMine(user: LiveUser): Boolean = ServerClock.isCurrentUser(user.uid)

    /** The local oke player runs the song only on the singer's own device. */
    @JvmStatic
    fun usesOkePlayer(song: LiveSong): Boolean = isMine(song)
}
