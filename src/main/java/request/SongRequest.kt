package request

/** What starting a song's AI Q&A game needs to know: the song and its page package. */
interface SongRequest {
    val songId: String
    val questionWebZipUrl: String?
    val questionWebZipVersion: Int
}
