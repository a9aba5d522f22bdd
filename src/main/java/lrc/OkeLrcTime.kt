package lrc

/** A timed lyric line as the room song hands it on (the lines LyricHelper loads). */
typealias OkeLrcTime = lyric.LyricLine
