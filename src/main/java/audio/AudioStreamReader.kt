/*
 * Decodes the audio track of a URL or file path with the platform MediaExtractor and MediaCodec,
 * converts it to 16-bit little-endian interleaved PCM at the requested rate and channel count, and
 * hands it out through read(). open() sets up the extractor and codec, applies an optional start
 * and duration range, and starts a single-thread executor. The executor's loading task fills two
 * SampleBuffers in turn and keeps refilling whichever one is not current. read() drains the
 * current buffer, switches to the other when it empties, and queues a refill of the freed one. The
 * caller thread and the executor share currentBuffer, outputEnded and the buffers array. Results
 * are integer codes: 0 for data, 1 for end of stream, and the other values for failures.
 */
package audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import androidx.core.net.toUri
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class AudioStreamReader {

    /**
     * Mutable format record; open() fills one from the track and one for the output, and only
     * sampleRate and channels are read back afterwards.
     */
    private class PcmFormat {
        var sampleRate = 44100
        var channels = 2
        var bitDepth = 16
        var interleaved = true
        var signed = true
    }

    /**
     * Byte store with a read cursor and a write cursor; decodeToBuffer fills it before publishing
     * it, and read() then only consumes it.
     */
    private class SampleBuffer {
        private var data = ByteArray(0)
        @Volatile private var readPos = 0
        @Volatile private var writePos = 0

        fun reset() {
            readPos = 0
            writePos = 0
        }

        fun available(): Int = writePos - readPos

        fun isEmpty(): Boolean = readPos >= writePos

        /**
         * Copies at most available() bytes: with readPos 60, writePos 100 and length 64, only 40
         * bytes are copied.
         */
        fun readInto(dst: ByteArray, offset: Int, length: Int) {
            val toCopy = minOf(length, available())
            System.arraycopy(data, readPos, dst, offset, toCopy)
            readPos += toCopy
        }

        fun append(src: ByteArray, offset: Int, length: Int) {
            // Grows to exactly the size needed, never doubling, so each append past capacity
            // copies every stored byte once; 4096 then 4096 more gives arrays of 4096 and then
            // 8192.
            if (writePos + length > data.size) {
                val newData = ByteArray(writePos + length)
                System.arraycopy(data, 0, newData, 0, writePos)
                data = newData
            }
            System.arraycopy(src, offset, data, writePos, length)
            writePos += length
        }
    }

    private var extractor: MediaExtractor? = null
    private var codec: MediaCodec? = null
    private var audioTrackIndex = -1
    private var inputEnded = false
    /**
     * Set by the loading thread when the codec flags end of stream, and read by read() on the
     * caller thread.
     */
    @Volatile private var outputEnded = false

    val channels: Int
        get() = outChannels
    val sampleRate: Int
        get() = outSampleRate

    private var outSampleRate = 0
    private var outChannels = 0

    /**
     * Holds -1 when the track format has no duration; bitrate falls back to 0 the same way.
     */
    private var durationMs: Long = 0
    private var bitrate = 0

    private var onReady: (() -> Unit)? = null
    private var onError: ((Int) -> Unit)? = null
    private var onFinished: (() -> Unit)? = null

    /**
     * running gates read() until the first fills finish, and both flags are checked by the loading
     * loop.
     */
    private val running = AtomicBoolean(false)
    private val cancelled = AtomicBoolean(false)

    private val inputFormat = PcmFormat()
    private val outputFormat = PcmFormat()

    /**
     * Starts from the container format and is replaced when the codec reports its real output
     * format, so resample() converts from what is actually decoded.
     */
    private var inSampleRate = 0
    private var inChannels = 0

    /**
     * -1 means no start seek; Long.MAX_VALUE means no end limit.
     */
    private var startUs: Long = -1
    private var endUs: Long = Long.MAX_VALUE
    private var hasPlayRange = false

    /**
     * With one thread, the decodeTask jobs that read() submits run only after the loading task
     * returns.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Index of the buffer read() consumes; the other index is the one being refilled.
     */
    @Volatile private var currentBuffer = 0
    private val buffers = arrayOf(SampleBuffer(), SampleBuffer())

    fun setOnReady(callback: (() -> Unit)?) { onReady = callback }
    fun setOnError(callback: ((Int) -> Unit)?) { onError = callback }
    fun setOnFinished(callback: (() -> Unit)?) { onFinished = callback }

    /**
     * Offset 2.5 and duration 10 give startUs 2_500_000 and endUs 12_500_000. Offset 0 and
     * duration 3 give startUs -1 and endUs 3_000_000. If neither value is positive, the range is
     * cleared.
     */
    private fun setPlayRange(offsetSeconds: Float, playDurationSeconds: Float) {
        if (offsetSeconds > 0f || playDurationSeconds > 0f) {
            hasPlayRange = true
            startUs = if (offsetSeconds > 0f) (offsetSeconds * 1_000_000L).toLong() else -1
            endUs = if (playDurationSeconds > 0f) {
                val startUsOrZero = if (startUs < 0) 0 else startUs
                startUsOrZero + (playDurationSeconds * 1_000_000L).toLong()
            } else {
                Long.MAX_VALUE
            }
        } else {
            hasPlayRange = false
            startUs = -1
            endUs = Long.MAX_VALUE
        }
    }

    /**
     * Each codec step catches its own exception, so one failure does not stop the rest of the
     * teardown. shutdownNow interrupts the loading thread, and the codec is stopped only once that
     * thread has ended (or after 1 s), so it is not released under a codec call.
     */
    private fun reset() {
        // running is cleared first, so read() returns 214 and the loading loop's condition fails.
        running.set(false)
        cancelled.set(false)
        try {
            executor.shutdownNow()
            executor.awaitTermination(1, TimeUnit.SECONDS)
        } catch (_: Exception) {}

        try {
            codec?.stop()
        } catch (_: Exception) {}
        try {
            codec?.release()
        } catch (_: Exception) {}
        codec = null
        inputEnded = false
        outputEnded = false

        // The extractor is released after the codec that consumed its samples.
        extractor?.release()
        extractor = null

        audioTrackIndex = -1

        // Rewinding both cursors keeps a later open() from reading stale bytes.
        buffers[0].reset()
        buffers[1].reset()
    }

    /**
     * Takes the same lock as open() and read(), so teardown cannot interleave with a read() in
     * progress.
     */
    fun close() = synchronized(this) { reset() }

    /**
     * Returns 0 once loading has been started, 201 for no audio track or no MIME type, and
     * errorCode() for exceptions. Readiness is reported later through onReady on the executor
     * thread.
     */
    fun open(
        url: String,
        desiredSampleRate: Int,
        desiredChannels: Int,
        headers: Map<String, String>?,
        startSeconds: Float,
        playDurationSeconds: Float
    ): Int = synchronized(this) {
        var tempExtractor: MediaExtractor? = null
        var newCodec: MediaCodec? = null
        return try {
            tempExtractor = MediaExtractor()

            // Only http and https URLs use the overload that accepts headers; any other string is
            // passed to the extractor as it stands.
            if (url.startsWith("https://") || url.startsWith("http://")) {
                val uri = url.toUri()
                if (headers != null) {
                    tempExtractor.setDataSource(uri.toString(), headers)
                } else {
                    tempExtractor.setDataSource(uri.toString())
                }
            } else {
                tempExtractor.setDataSource(url)
            }

            audioTrackIndex = findAudioTrack(tempExtractor)
            if (audioTrackIndex == -1) {
                Log.w("AudioStreamReader", "No audio track found")
                tempExtractor.release()
                return 201
            }

            tempExtractor.selectTrack(audioTrackIndex)
            val format = tempExtractor.getTrackFormat(audioTrackIndex)

            // If the format lacks either key, getInteger throws and control goes to the catch
            // block.
            inputFormat.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            inputFormat.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

            val mime = format.getString(MediaFormat.KEY_MIME) ?: run {
                tempExtractor.release()
                return 201
            }

            // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds.
            durationMs = try { format.getLong(MediaFormat.KEY_DURATION) / 1000 } catch (_: Exception) { -1L }
            bitrate = try { format.getInteger(MediaFormat.KEY_BIT_RATE) } catch (_: Exception) { 0 }

            newCodec = MediaCodec.createDecoderByType(mime)
            // There is no surface, no crypto and flag 0, so the codec is configured as a decoder
            // writing to byte buffers.
            newCodec.configure(format, null, null, 0)
            newCodec.start()
            codec = newCodec
            inputEnded = false
            outputEnded = false

            inSampleRate = inputFormat.sampleRate
            inChannels = inputFormat.channels

            // The extractor is stored only after the codec has started, so the catch block can
            // tell which objects it still owns.
            extractor = tempExtractor

            setPlayRange(startSeconds, playDurationSeconds)
            // Seeks only for a positive start. SEEK_TO_CLOSEST_SYNC may land on a sync frame
            // before or after startUs, and flush() drops anything the codec already holds. A
            // failed seek is only logged, and decoding proceeds from wherever the extractor
            // stands.
            if (hasPlayRange && startUs >= 0) {
                try {
                    // Seek to the sync frame closest to startUs
                    tempExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                    codec?.flush()
                    inputEnded = false
                    outputEnded = false
                } catch (e: Exception) {
                    Log.w("AudioStreamReader", "seekTo start failed: ${e.message}")
                }
            }

            // A zero or negative request keeps the track's value, so desiredSampleRate 0 on a
            // 48000 Hz track gives 48000.
            outputFormat.sampleRate = if (desiredSampleRate > 0) desiredSampleRate else inputFormat.sampleRate
            outputFormat.channels = if (desiredChannels > 0) desiredChannels else inputFormat.channels
            outputFormat.bitDepth = 16
            outputFormat.interleaved = true
            outputFormat.signed = true

            outSampleRate = outputFormat.sampleRate
            outChannels = outputFormat.channels

            // reset() shuts the executor down, so a new one may be needed before loading can
            // start.
            ensureExecutor()
            startBackgroundLoading()

            0
        } catch (e: Exception) {
            // close() releases only what was stored; a failure before that leaves these to release.
            if (tempExtractor !== extractor) tempExtractor?.release()
            if (newCodec !== codec) newCodec?.release()
            close()
            errorCode(e)
        }
    }

    private fun ensureExecutor() {
        if (executor.isShutdown || executor.isTerminated) {
            executor = Executors.newSingleThreadExecutor()
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with "audio/", skipping tracks
     * whose format cannot be read. A failure while reading trackCount is retried, with a 1 s
     * sleep, for up to three attempts. The sleep blocks open() while it holds the lock.
     */
    private fun findAudioTrack(extractor: MediaExtractor): Int {
        repeat(3) { attempt ->
            try {
                val numTracks = extractor.trackCount
                for (i in 0 until numTracks) {
                    try {
                        val format = extractor.getTrackFormat(i)
                        val mime = format.getString(MediaFormat.KEY_MIME)
                        if (mime != null && mime.startsWith("audio/")) return i
                    } catch (_: Exception) {}
                }
                return -1
            } catch (e: Exception) {
                if (attempt + 1 >= 3) return -1
                Thread.sleep(1000)
            }
        }
        return -1
    }

    /**
     * SocketTimeoutException and UnknownHostException are subclasses of IOException, so they must
     * be matched before the IOException branch or they would map to 218.
     */
    private fun errorCode(e: Exception): Int {
        return when (e) {
            is SocketTimeoutException -> 216
            is UnknownHostException -> 217
            is IOException -> 218
            is SecurityException -> 219
            else -> 220
        }
    }

    /**
     * Writes the low byte first, so -2 (0xFFFE) becomes FE then FF.
     */
    private fun shortsToBytes(shorts: ShortArray): ByteArray {
        val bytes = ByteArray(shorts.size * 2)
        var j = 0
        for (i in shorts.indices) {
            val sample = shorts[i].toInt()
            bytes[j++] = (sample and 0xFF).toByte()
            bytes[j++] = ((sample ushr 8) and 0xFF).toByte()
        }
        return bytes
    }

    /**
     * Channels are converted first, then the rate. 2→1 averages and 1→2 duplicates; other pairs
     * keep the first outCh channels of each frame, repeating the last one when the input has fewer.
     */
    private fun resample(decodedPcm: ByteArray, inRate: Int, inCh: Int, outRate: Int, outCh: Int): ByteArray {
        if (inRate == outRate && inCh == outCh) {
            return decodedPcm
        }

        // Any trailing partial frame is dropped from inputFrames.
        var shorts = bytesToShorts(decodedPcm)
        val inputFrames = shorts.size / inCh

        // Channel conversion first
        if (inCh != outCh) {
            shorts = when {
                inCh == 2 && outCh == 1 -> {
                    // stereo -> mono: average L+R
                    val out = ShortArray(inputFrames)
                    var j = 0
                    var i = 0
                    while (i < shorts.size) {
                        // The sum of two shorts fits in an Int, and the division truncates toward
                        // zero; 1000 and 3001 give 2000.
                        out[j++] = ((shorts[i] + shorts[i + 1]) / 2).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                        i += 2
                    }
                    out
                }
                inCh == 1 && outCh == 2 -> {
                    // mono -> stereo: duplicate
                    val out = ShortArray(inputFrames * 2)
                    var j = 0
                    for (sample in shorts) {
                        out[j++] = sample
                        out[j++] = sample
                    }
                    out
                }
                else -> ShortArray(inputFrames * outCh) { shorts[it / outCh * inCh + minOf(it % outCh, inCh - 1)] }
            }
        }

        // Sample rate conversion via linear interpolation
        if (inRate == outRate) {
            return shortsToBytes(shorts)
        }

        // Counts frames after channel conversion, so each frame now holds outCh samples.
        val srcSamples = shorts.size / outCh
        // For 44100 to 48000, ratio is about 1.0884, so 1024 frames become 1114 (1114.56
        // truncated). At least one frame is produced.
        val ratio = outRate.toDouble() / inRate.toDouble()
        val resampledCount = (srcSamples * ratio).toInt().coerceAtLeast(1)
        val resampled = ShortArray(resampledCount * outCh)

        var dstIdx = 0
        var srcPos = 0.0
        // Each chunk is resampled on its own, starting at srcPos 0 with no position carried over
        // from the previous chunk.
        for (i in 0 until resampledCount) {
            val idx = srcPos.toInt()
            val frac = srcPos - idx
            // At srcPos 2.25, each channel takes 75% of frame 2 and 25% of frame 3; on the last
            // frame nextIdx equals idx, so the value is held.
            val nextIdx = if (idx + 1 < srcSamples) idx + 1 else idx

            val baseSrc = idx * outCh
            val nextSrc = nextIdx * outCh
            for (c in 0 until outCh) {
                val v0 = shorts[baseSrc + c].toDouble()
                val v1 = shorts[nextSrc + c].toDouble()
                resampled[dstIdx + c] = (v0 + (v1 - v0) * frac).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
            }
            dstIdx += outCh
            srcPos += 1.0 / ratio
            // The clamp keeps srcPos on the last frame once advancing would pass the end.
            if (srcPos >= srcSamples) srcPos = (srcSamples - 1).toDouble()
        }

        return shortsToBytes(resampled)
    }

    /**
     * Alternately feeds the codec and drains its output, with 10 ms dequeue timeouts, into a new
     * buffer. Returns 0 when the buffer holds data or output has not ended, 1 when output has
     * ended and the buffer is empty, 205 or 206 when there is no extractor or codec, and
     * errorCode() on exceptions.
     */
    private fun decodeToBuffer(index: Int): Int {
        val ex = extractor ?: return 205
        val cod = codec ?: return 206

        return try {
            // Filled apart and published whole at the end, so read() never sees a half-filled
            // buffer.
            val buf = SampleBuffer()

            var gotOutput = false
            // The buffer holds at most 131072 bytes plus the last decoded chunk.
            while (buf.available() < 131072) {
                if (!inputEnded) {
                    val inIdx = cod.dequeueInputBuffer(10000)
                    if (inIdx >= 0) {
                        val inputBuf: ByteBuffer = cod.getInputBuffer(inIdx) ?: continue
                        inputBuf.clear()
                        val size = ex.readSampleData(inputBuf, 0)
                        // A negative size means no samples are left; an empty end-of-stream buffer
                        // makes the codec emit its remaining output.
                        if (size < 0) {
                            cod.queueInputBuffer(inIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputEnded = true
                        } else {
                            val pts = ex.sampleTime
                            // The first packet at or past endUs ends input without being queued;
                            // with endUs 12_500_000, a packet at exactly 12_500_000 is dropped.
                            if (hasPlayRange && pts >= endUs) {
                                cod.queueInputBuffer(inIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputEnded = true
                            } else {
                                cod.queueInputBuffer(inIdx, 0, size, pts, 0)
                                // The extractor advances only after a packet is queued, so the
                                // packet that ended the range stays unread.
                                ex.advance()
                            }
                        }
                    }
                }

                val info = MediaCodec.BufferInfo()
                val outIdx = cod.dequeueOutputBuffer(info, 10000)
                if (outIdx >= 0) {
                    val outputBuf: ByteBuffer? = cod.getOutputBuffer(outIdx)
                    if (outputBuf != null && info.size > 0) {
                        // The bytes are copied out before releaseOutputBuffer, which returns the
                        // buffer to the codec for reuse.
                        val decoded = ByteArray(info.size)
                        outputBuf.get(decoded)
                        outputBuf.clear()
                        val resampled = resample(decoded, inSampleRate, inChannels, outputFormat.sampleRate, outputFormat.channels)
                        buf.append(resampled, 0, resampled.size)
                        gotOutput = true
                    }
                    // false because there is no surface to render to.
                    cod.releaseOutputBuffer(outIdx, false)

                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        buffers[index] = buf // the tail before the end, so read() never sees the end first
                        outputEnded = true
                        break
                    }
                } else if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // If either key is missing, the previous values are kept.
                    val outFmt = cod.outputFormat
                    try {
                        inSampleRate = outFmt.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        inChannels = outFmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    } catch (_: Exception) {}
                }

                // Once input has ended and this call has produced nothing, it returns an empty
                // buffer; outputEnded is still false, so the result is 0 and the caller tries
                // again later.
                if (inputEnded && !gotOutput) break
                // Stops early once output has arrived and at least 65536 bytes are stored.
                if (gotOutput && buf.available() >= 65536) break
            }

            buffers[index] = buf
            if (buf.available() > 0 || !outputEnded) 0 else 1
        } catch (e: Exception) {
            Log.e("AudioStreamReader", "readNextBufferToIndex error", e)
            errorCode(e)
        }
    }

    /**
     * Reads each little-endian byte pair, so 0x34, 0x12 gives 0x1234; an odd trailing byte is
     * ignored.
     */
    private fun bytesToShorts(bytes: ByteArray): ShortArray {
        val shorts = ShortArray(bytes.size / 2)
        var j = 0
        var i = 0
        while (i + 1 < bytes.size) {
            val lo = bytes[i].toInt() and 0xFF
            val hi = bytes[i + 1].toInt() and 0xFF shl 8
            shorts[j++] = (hi or lo).toShort()
            i += 2
        }
        return shorts
    }

    private fun startBackgroundLoading() {
        ensureExecutor()
        executor.execute {
            runLoading()
        }
    }

    /**
     * Fills buffer 0 and then buffer 1, ending with currentBuffer at 0, so read() starts on buffer
     * 0 with buffer 1 queued next. A stream that ends within the first fill needs no second one.
     * running is set only after the fills succeed, so read() returns 214 until then. onReady runs
     * on the executor thread.
     */
    private fun runLoading() {
        try {
            currentBuffer = 0
            buffers[0].reset()
            buffers[1].reset()

            val result1 = decodeToBuffer(0)
            if (result1 != 0) {
                onError?.invoke(result1)
                return
            }

            // If the first fill already reached the end of stream, the second fill is skipped.
            val result2 = if (outputEnded) 0 else decodeToBuffer(1)
            // A result of 1 means the second fill found the end with nothing in it, which still
            // counts as ready.
            if (result2 != 0 && result2 != 1) {
                onError?.invoke(result2)
                return
            }

            running.set(true)
            onReady?.invoke()

            // Refills the non-current buffer whenever it empties, and stops when decoding reports
            // end of stream or an error.
            while (running.get() && !cancelled.get()) {
                val nextIdx = (currentBuffer + 1) % 2
                if (buffers[nextIdx].isEmpty()) {
                    val result = decodeToBuffer(nextIdx)
                    // End of stream stops the loop quietly; onFinished is raised by read() once
                    // both buffers are drained.
                    if (result == 1) break
                    if (result != 0) {
                        onError?.invoke(result)
                        break
                    }
                }
                // The 5 ms pause keeps the loop from spinning while both buffers still hold data.
                Thread.sleep(5)
            }
        } catch (_: InterruptedException) {
            // close() interrupts the polling sleep: no failure.
        } catch (e: Exception) {
            Log.e("AudioStreamReader", "startBackgroundLoading error", e)
            onError?.invoke(errorCode(e))
        }
    }

    /**
     * Polls every 10 ms and returns false once timeoutMs has passed; it runs inside read(), which
     * holds the lock during the wait.
     */
    private fun waitForNextBuffer(timeoutMs: Long): Boolean {
        val start = System.currentTimeMillis()
        while (buffers[(currentBuffer + 1) % 2].isEmpty()) {
            if (System.currentTimeMillis() - start > timeoutMs) return false
            Thread.sleep(10)
        }
        return true
    }

    private fun decodeTask(bufferIndex: Int) {
        // The loading loop may have refilled it already, or the stream may have ended.
        if (buffers[bufferIndex].isEmpty() && !outputEnded) decodeToBuffer(bufferIndex)
    }

    private fun decodeCurrent(): Int = decodeToBuffer(currentBuffer)

    /**
     * dataSize[0] carries the requested byte count in and the copied count out. If the current
     * buffer holds 3000 bytes and 8192 are requested, 3000 are copied, the buffers switch, and
     * 5192 more come from the next buffer. Returns 214 before ready, 1 when nothing is left, and
     * otherwise 0.
     */
    fun read(dataSize: IntArray, buffer: ByteArray): Int {
        synchronized(this) {
            if (!running.get()) return 214

            var totalRead = 0
            // The request is capped at the destination's length.
            val maxRead = minOf(dataSize[0], buffer.size)

            while (totalRead < maxRead) {
                if (buffers[currentBuffer].isEmpty()) {
                    // The tail decoded into the other buffer is read before the end is reported.
                    if (outputEnded && buffers[(currentBuffer + 1) % 2].isEmpty()) {
                        dataSize[0] = totalRead
                        // onFinished runs on the caller's thread under the lock, and again on
                        // every later read() after the end.
                        onFinished?.invoke()
                        return if (totalRead > 0) 0 else 1
                    }

                    // Wait up to 100ms for background thread to decode ahead
                    if (!waitForNextBuffer(100)) break
                    currentBuffer = (currentBuffer + 1) % 2
                    val nextFree = (currentBuffer + 1) % 2
                    // The refill is queued on the single-thread executor.
                    executor.execute { decodeTask(nextFree) }
                }

                val toCopy = minOf(maxRead - totalRead, buffers[currentBuffer].available())
                if (toCopy > 0) {
                    buffers[currentBuffer].readInto(buffer, totalRead, toCopy)
                    totalRead += toCopy
                }
            }

            dataSize[0] = totalRead
            return 0
        }
    }
}
