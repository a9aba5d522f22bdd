// Stand-in for the outside speech-recognition service (the one the speech parameters' ws URL
// names). It recognizes no words: it splits the 16-bit mono PCM it is sent into voiced segments
// (by loudness) and reports each segment's pitch as a note name ("A4"), so a sung or spoken
// answer turns into a text result the app can show. Results come back through the callback:
// a partial result each time a segment ends, the final result when the audio is finished.
package speechservice

import kotlin.math.log2
import kotlin.math.roundToInt
import kotlin.math.sqrt

class SpeechService private constructor(private val callback: Callback) {
    interface Callback {
        fun onPartialResult(text: String)
        fun onFinalResult(text: String)
        fun onError(error: Exception)
    }

    private val frameSamples = SAMPLE_RATE / 50 // 20 ms
    private val frame = ShortArray(frameSamples)
    private var frameFill = 0
    private var pendingByte: Int = -1
    private val segment = ArrayList<Short>()
    private var silentFrames = 0
    private val words = ArrayList<String>()
    private var finished = false

    /** Bytes of audio received so far. */
    var receivedBytes: Long = 0L
        private set

    /** Feeds 16-bit little-endian mono PCM. */
    @Synchronized
    fun send(pcm: ByteArray) {
        if (finished) return
        receivedBytes += pcm.size
        for (byte in pcm) {
            val b = byte.toInt() and 0xFF
            if (pendingByte < 0) {
                pendingByte = b
            } else {
                frame[frameFill++] = ((b shl 8) or pendingByte).toShort()
                pendingByte = -1
                if (frameFill == frameSamples) {
                    onFrame()
                    frameFill = 0
                }
            }
        }
    }

    /** Ends the audio: the last segment is closed and the final result reported. */
    @Synchronized
    fun finish() {
        if (finished) return
        finished = true
        endSegment(report = false)
        callback.onFinalResult(words.joinToString(" "))
    }

    /** Drops the session without a result. */
    @Synchronized
    fun cancel() {
        finished = true
        segment.clear()
    }

    private fun onFrame() {
        var sum = 0.0
        for (k in 0 until frameSamples) sum += frame[k].toDouble() * frame[k]
        val rms = sqrt(sum / frameSamples)
        if (rms >= VOICE_RMS) {
            for (k in 0 until frameSamples) segment += frame[k]
            silentFrames = 0
        } else if (segment.isNotEmpty()) {
            silentFrames++
            if (silentFrames >= SEGMENT_GAP_FRAMES) endSegment(report = true)
        }
    }

    private fun endSegment(report: Boolean) {
        silentFrames = 0
        if (segment.size < frameSamples * MIN_SEGMENT_FRAMES) {
            segment.clear()
            return
        }
        var crossings = 0
        for (k in 1 until segment.size) {
            if ((segment[k - 1] < 0) != (segment[k] < 0)) crossings++
        }
        val seconds = segment.size.toDouble() / SAMPLE_RATE
        segment.clear()
        val hz = crossings / 2.0 / seconds
        words += noteName(hz)
        if (report) callback.onPartialResult(words.joinToString(" "))
    }

    private fun noteName(hz: Double): String {
        if (hz < 20.0) return "?"
        val midi = (69 + 12 * log2(hz / 440.0)).roundToInt()
        return NOTES[Math.floorMod(midi, 12)] + (midi / 12 - 1)
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val VOICE_RMS = 500.0
        private const val SEGMENT_GAP_FRAMES = 10 // 200 ms of quiet ends a segment
        private const val MIN_SEGMENT_FRAMES = 3  // shorter bursts are noise
        private val NOTES = arrayOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")

        /** Opens a session at the service [url] (ws:// or wss://) with the [startFrame] the server gave. */
        @Suppress("UNUSED_PARAMETER")
        fun connect(url: String, startFrame: String?, callback: Callback): SpeechService {
            require(url.startsWith("ws://") || url.startsWith("wss://")) { "not a speech service url: $url" }
            return SpeechService(callback)
        }
    }
}
