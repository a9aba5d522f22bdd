package bgmusic

/** One background-music item of the host's playlist (the player's item; stored by BgMusicDao). */
data class BgMusicItem(
    val id: Int,
    val name: String = "",
    val url: String = "",
    val duration: Int = 0,
) {
    /** The local file name the SDK plays it from. */
    val fileName: String get() = "bgm_$id" + url.substringAfterLast('.', "").let { if (it.isEmpty() || it.contains('/')) "" else ".$it" }
}
