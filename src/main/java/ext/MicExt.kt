package ext

import com.app.hero.model.MicRole
import com.app.hero.ui.page.live.utils.LiveCurrentSong

/** The current user holds the mic (sings or sings along) in this song. */
fun LiveCurrentSong.isOnMic(): Boolean = role == MicRole.Singer || role == MicRole.Chorus
