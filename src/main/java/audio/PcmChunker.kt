/*
 * Collects PCM bytes written from one thread and passes them in batches to a handler on a
 * dedicated pump thread. write() appends into inputBuffer under the object lock, and the pump
 * polls every 3 ms. The pump moves everything stored into tempBuffer under that same lock, then
 * calls outHandler outside it with a fresh copy and advances elapsedSeconds. write() drops data
 * until start() runs, and stop() clears the handler and joins the pump.
 */
package audio

import java.nio.ByteBuffer
import kotlin.concurrent.thread

class PcmChunker {

    private var sampleRate = 0
    private var channels = 0
    @Volatile private var running = false
    private var pump: Thread? = null
    private var outHandler: ((ByteArray, Int) -> Unit)? = null
    /**
     * Holds 192000 bytes; a write that would overflow it first discards everything not yet pumped.
     */
    private val inputBuffer: ByteBuffer = ByteBuffer.allocate(192000)
    private val tempBuffer: ByteBuffer = ByteBuffer.allocate(192000)

    var elapsedSeconds = 0.0
        private set

    private fun pumpLoop() {
        while (running) {
            // A position of 0 means nothing has been written since the last batch.
            if (inputBuffer.position() == 0) {
                Thread.sleep(3)
                continue
            }

            val size = synchronized(this) {
                val s = inputBuffer.position()
                inputBuffer.flip()
                inputBuffer.get(tempBuffer.array(), 0, s)
                inputBuffer.clear()
                s
            }

            if (size > 0 && size <= tempBuffer.array().size) {
                if (sampleRate > 0) {
                    val sampleSize = 2
                    // Assumes 2-byte samples. For example, 88200 bytes of mono audio at 44100 Hz,
                    // or 176400 bytes of stereo, adds 1.0 s.
                    elapsedSeconds += size.toDouble() / sampleSize / channels / sampleRate
                }
                // The handler gets its own array, because tempBuffer is overwritten by the next
                // batch.
                outHandler?.invoke(tempBuffer.array().copyOfRange(0, size), size)
            }
        }
        inputBuffer.clear()
        tempBuffer.clear()
    }

    /**
     * Resets elapsedSeconds and starts a new pump thread on each call.
     */
    fun start(sampleRate: Int, channels: Int, outHandler: (ByteArray, Int) -> Unit) {
        synchronized(this) {
            this.sampleRate = sampleRate
            this.channels = channels
            this.outHandler = outHandler
            elapsedSeconds = 0.0
            running = true
            pump = thread {
                pumpLoop()
            }
        }
    }

    fun stop() {
        // Returns at once if the pump is not running.
        if (!running) return
        running = false
        synchronized(this) {
            outHandler = null
        }
        // The pump thread ends before stop() returns, so a start() that follows runs the only one.
        pump?.takeIf { it !== Thread.currentThread() }?.join()
    }

    fun write(data: ByteArray, size: Int) {
        if (!running) return
        synchronized(this) {
            // With 190000 bytes stored, a 4096-byte write clears the buffer and leaves only those
            // 4096 bytes.
            if (inputBuffer.position() + size > inputBuffer.capacity()) {
                inputBuffer.clear()
            }
            inputBuffer.put(data, 0, size)
        }
    }
}
