/*
 * Decodes the first audio track of a media URL into raw decoder output bytes and lets a caller
 * pull them in blocking reads. startPlayback launches a coroutine that opens a MediaExtractor and
 * MediaCodec, then runs two children: one feeds extracted samples into the decoder, the other
 * copies decoded output into 2048-byte buffers sent over a channel of capacity 20. read() runs on
 * the caller's thread, drains the channel into the caller's buffer and returns emptied buffers to
 * a pool. The fields started and pending carry state between startPlayback and successive read
 * calls, and stop() cancels the job that every coroutine here runs under.
 */
package com.app.hero.ui.page.live.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import logging.Logger
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class AudioStreamReader(parentContext: CoroutineContext, private val callback: Listener) :
    CoroutineScope {
    /**
     * Child of the parent's Job, so cancelling the parent or calling stop() cancels decoding and
     * any read blocked under this context.
     */
    private val job = SupervisorJob(parentContext[Job])
    override val coroutineContext: CoroutineContext = parentContext + job

    /**
     * When 20 buffers wait unread, send suspends the output coroutine, so the decoder runs at most
     * that far ahead of read().
     */
    private val channel = Channel<ByteBuffer>(20)
    /**
     * Unbounded, so offer in returnBuffer always succeeds; it holds at most the buffers read() has
     * finished with.
     */
    private val bufferPool = LinkedBlockingQueue<ByteBuffer>()

    /**
     * Reset to false by each startPlayback and set by the first data buffer read() sees; buffering
     * is reported only while it is true.
     */
    private var started = false
    /**
     * Buffer taken from the channel but not yet drained; only returnBuffer clears it, so the
     * end-of-stream marker stays here for every later read.
     */
    private var pending: ByteBuffer? = null

    // Keeps a partly consumed buffer until it is returned to the pool; waits at most [timeout] ms for a new one.
    private suspend fun ReceiveChannel<ByteBuffer>.receive(timeout: Long): ByteBuffer? {
        // With timeout 0 and an empty channel, this returns null at once; the inner receive() is
        // the channel's own member, not this extension.
        pending = pending ?: if (this.isEmpty) {
            if (timeout <= 0L) null else withTimeoutOrNull(timeout) { receive() }
        } else {
            receive()
        }
        return pending
    }

    /**
     * Narrows src's limit so put never overflows dst, e.g. dst with 100 free and src holding 300
     * copies 100, leaves src at position 100 and restores its limit.
     */
    private fun transfer(dst: ByteBuffer, src: ByteBuffer): Int {
        val min = dst.remaining().coerceAtMost(src.remaining())
        val limit = src.limit()
        src.limit(src.position() + min)
        dst.put(src)
        src.limit(limit)
        return min
    }

    /**
     * Fills byteBuffer up to its limit and returns its position afterwards, which equals the bytes
     * copied only when it started at 0; -1 means end of stream or failure.
     */
    fun read(byteBuffer: ByteBuffer, timeout: Long): Int {
        try {
            return runBlocking(this@AudioStreamReader.coroutineContext) {
                var buffering = false
                while (byteBuffer.hasRemaining()) {
                    // Buffering is reported only after playback has started and both the channel
                    // and the pending buffer have run dry.
                    if (channel.isEmpty && pending == null && started) {
                        callback.onStatusChanged(Status.buffering)
                        buffering = true
                    }

                    // On timeout the partial fill is returned, possibly 0 bytes.
                    val next = channel.receive(timeout) ?: return@runBlocking byteBuffer.position()
                    // An empty buffer marks the end of the stream; it stays pending, so bytes
                    // already copied are returned now and the next read returns -1.
                    if (next.remaining() == 0) return@runBlocking byteBuffer.position().takeIf { it > 0 } ?: -1
                    // The first data after startPlayback, or data after this call reported
                    // buffering, switches the status to playing.
                    if (buffering || !started) {
                        started = true
                        buffering = false
                        callback.onStatusChanged(Status.playing)
                    }

                    transfer(byteBuffer, next)
                    if (!next.hasRemaining()) {
                        // Only a fully drained buffer is recycled; a partly used one stays pending
                        // for the next read.
                        bufferPool.returnBuffer(next)
                    }
                }
                // The loop exits only when position reaches limit, so limit is the same value.
                return@runBlocking byteBuffer.limit()
            }
        } catch (e: Exception) {
            // Cancellation through stop() also lands here and yields -1.
            Logger.d(e, "read")
            return -1
        }
    }

    private fun LinkedBlockingQueue<ByteBuffer>.buffer(): ByteBuffer {
        // The 2048-byte capacity sets the chunk size the decoder output is split into.
        return this.poll() ?: ByteBuffer.allocate(2048)
    }

    private fun MediaCodec.BufferInfo.clear() {
        // Clears size and flags left from the last sample so an earlier end-of-stream flag is not
        // queued again.
        this.set(0, 0, 0, 0)
    }

    private fun LinkedBlockingQueue<ByteBuffer>.returnBuffer(buffer: ByteBuffer): Boolean {
        // Resets position to 0 and limit to capacity so the output coroutine can write the buffer
        // again.
        buffer.clear()
        val offered = this.offer(buffer)
        pending = null
        return offered
    }

    private suspend fun SendChannel<ByteBuffer>.sendFlipped(src: ByteBuffer) {
        // Limit becomes the bytes written and position 0; a buffer with nothing written becomes
        // the empty end-of-stream marker.
        src.flip()
        this.send(src)
    }

    /**
     * For example 1.5f gives 1_500_000 microseconds.
     */
    private fun Float.secondsToMicros(): Long {
        return (1_000_000L * this).roundToLong()
    }

    fun stop() {
        // Decode loops stop at their next isActive check, and the finally block then releases the
        // codec and reports closed.
        job.cancel()
    }

    fun startPlayback(
        url: String,
        startSec: Float,
        durationSec: Float,
        fadeInTime: Float,
        fadeOutTime: Float
    ) {
        launch(Dispatchers.Default) {
            started = false
            callback.onStatusChanged(Status.opening)
            // Sample times at or past this value end input; e.g. startSec 10 and durationSec 5
            // give 15_000_000, while durationSec 0 or less means no limit.
            val deadline = when {
                durationSec <= 0 -> Long.MAX_VALUE
                startSec <= 0 -> durationSec.secondsToMicros()
                else -> (startSec + durationSec).secondsToMicros()
            }

            val extractor = MediaExtractor()
            var codec: MediaCodec? = null
            try {
                extractor.setDataSource(url)
                // Only the first track whose MIME type starts with audio/ is decoded; the break
                // stops the search.
                for (i in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(i)
                    val type = format.getString(MediaFormat.KEY_MIME) ?: continue
                    if (type.startsWith("audio/")) {
                        extractor.selectTrack(i)
                        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
                        codec.apply {
                            configure(format, null, null, 0)
                            start()
                            val output = outputFormat
                            callback.onStreamReady(
                                output.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                                output.getInteger(MediaFormat.KEY_CHANNEL_COUNT),
                                durationSec,
                                fadeInTime,
                                fadeOutTime
                            )
                            callback.onStatusChanged(Status.opened)
                        }
                        break
                    }
                }

                // Without an audio track nothing is decoded and no error is reported, only closed
                // from the finally block.
                if (codec != null) {
                    if (startSec > 0) {
                        // Seeks to a sync point at or before startSec, so decoded audio may begin
                        // slightly early.
                        extractor.seekTo(startSec.secondsToMicros(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                    }
                    // Returns only after both children finish; a failure in one cancels the other
                    // and reaches the catch below.
                    coroutineScope {
                        launch {
                            val tempInfo = MediaCodec.BufferInfo()
                            // Reads the isActive of this launch coroutine, which the local name
                            // shadows, on each loop pass.
                            val isActive = { this.isActive }
                            while (isActive()) {
                                // Blocks up to 20 ms; a negative index means no free input buffer
                                // yet.
                                val index = codec.dequeueInputBuffer(20 * 1000L)
                                if (index < 0) continue
                                val byteBuffer = codec.getInputBuffer(index) ?: continue
                                tempInfo.clear()
                                val sampleSize = extractor.readSampleData(byteBuffer, 0)
                                // A negative size means the extractor has no more samples, so an
                                // empty end-of-stream buffer is queued.
                                if (sampleSize < 0) {
                                    tempInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                } else {
                                    val sampleTime = extractor.sampleTime
                                    if (sampleTime < deadline) {
                                        tempInfo.size = sampleSize
                                        tempInfo.presentationTimeUs = sampleTime
                                    } else {
                                        // Samples at or past the deadline are dropped and end
                                        // input instead.
                                        tempInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                    }
                                }

                                codec.queueInputBuffer(
                                    index,
                                    tempInfo.offset,
                                    tempInfo.size,
                                    tempInfo.presentationTimeUs,
                                    tempInfo.flags
                                )
                                extractor.advance()
                                // Flags here are only ever 0 or end-of-stream, so equality is
                                // enough.
                                if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == tempInfo.flags) break
                            }
                        }

                        launch {
                            val bufferInfo = MediaCodec.BufferInfo()
                            var byteBuffer = bufferPool.buffer()
                            val isActive = { this.isActive }
                            while (isActive()) {
                                val index = codec.dequeueOutputBuffer(bufferInfo, 20 * 1000L)
                                // Negative indices include try-again and format-change codes; all
                                // are skipped.
                                if (index < 0) continue
                                val outputBuffer = codec.getOutputBuffer(index)
                                val eos = (MediaCodec.BUFFER_FLAG_END_OF_STREAM and bufferInfo.flags) != 0
                                if (eos) {
                                    // Flushes the partly filled buffer first, then a fresh buffer
                                    // goes out empty as the end marker.
                                    if (byteBuffer.hasRemaining()) {
                                        channel.sendFlipped(byteBuffer)
                                        byteBuffer = bufferPool.buffer()
                                    }
                                    // Send an empty buffer so the reader sees the end of the stream
                                    channel.sendFlipped(byteBuffer)
                                } else if (bufferInfo.size > 0 && outputBuffer != null) {
                                    // For example 4096 bytes into a buffer already holding 1000
                                    // send two full buffers and leave 1000 bytes in a new one.
                                    while (outputBuffer.hasRemaining()) {
                                        transfer(byteBuffer, outputBuffer)
                                        if (!byteBuffer.hasRemaining()) {
                                            channel.sendFlipped(byteBuffer)
                                            byteBuffer = bufferPool.buffer()
                                        }
                                    }
                                }
                                // Must come after copying, since the codec reuses the buffer once
                                // released.
                                codec.releaseOutputBuffer(index, false)
                                if (eos) break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.d(e, "decode")
                // Cancellation from stop() or the parent is not reported as an error.
                if (e !is CancellationException) {
                    callback.onError()
                }
            } finally {
                // Runs on success, failure and cancellation, so closed is always the last status.
                codec?.stop()
                codec?.release()
                extractor.release()
                callback.onStatusChanged(Status.closed)
            }
        }
    }

    /**
     * Called from the decode coroutine on Dispatchers.Default and from whatever thread calls
     * read().
     */
    interface Listener {
        fun onStatusChanged(status: Int)
        /**
         * Sample rate and channel count come from the decoder's output format; the other three are
         * passed through from startPlayback.
         */
        fun onStreamReady(sampleRate: Int, channelCount: Int, duration: Float, fadeInTime: Float, fadeOutTime: Float)
        fun onError()
    }

    @JvmInline
    value class Status(val value: Int) {
        companion object {
            private const val Closed = 0x0
            private const val Opening = 0x1
            private const val Opened = 0x2
            private const val Playing = 0x3
            private const val Buffering = 0x5

            /**
             * These getters yield the plain Int constants that are passed to onStatusChanged.
             */
            val closed get() = Closed
            val opening get() = Opening
            val opened get() = Opened
            val playing get() = Playing
            val buffering get() = Buffering
        }
    }
}
