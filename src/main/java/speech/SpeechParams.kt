package speech

import com.google.gson.JsonObject

/** Speech-recognition parameters the server hands out (RoomUserRepository.getSpeechParams). */
interface SpeechParams {
    /** Address of the speech service (websocket URL). */
    val ws: String
    /** Parameters of the start frame. */
    val start: JsonObject?
    /** The wc parameter reported back with sendSpeechEnd. */
    val wc: String
}
