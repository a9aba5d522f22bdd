/*
 * Tests AudioStreamReader, which opens an audio file, decodes it through MediaExtractor and
 * MediaCodec and returns PCM at the requested rate and channel count. It also tests PcmChunker,
 * which hands written PCM to a callback on a pump thread while counting elapsed seconds.
 * Robolectric shadows supply registered tracks and a raw decoder that passes data through, and
 * DeviceMediaExtractor makes setDataSource fail on absent paths. The tests cover sample order
 * after rate and channel conversion, error codes for bad inputs and for a decoder failing
 * mid-stream, and a chunker restart that keeps one pump thread.
 */
package audio

import android.media.MediaExtractor
import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/** A device's extractor fails on a path that isn't there; Robolectric's only knows registered sources. */
@Implements(MediaExtractor::class)
class DeviceMediaExtractor : ShadowMediaExtractor() {
    /**
     * Checks that the file exists first, so a missing path throws as on a device instead of
     * reaching the shadow's lookup of registered sources.
     */
    @Implementation
    override fun setDataSource(path: String) {
        if (!File(path).exists()) throw IOException("Failed to instantiate extractor.")
        super.setDataSource(path)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMediaExtractor::class])
class AudioStreamReaderTest {
    @get:Rule val dir = TemporaryFolder()

    /** 16-bit mono 8 kHz WAV of a rising ramp (sample i = i). */
    private fun tone(name: String, samples: Int): File {
        // A 44-byte WAV header followed by samples*2 bytes of 16-bit data, little-endian as RIFF
        // requires.
        val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // Header fields: RIFF size 36 plus data, a 16-byte fmt chunk, PCM format 1, one channel,
        // 8000 Hz, byte rate 16000, block align 2, 16 bits. For example, 300 samples give a
        // 644-byte file.
        b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { b.putShort(it.toShort()) }
        return dir.newFile(name).apply { writeBytes(b.array()) }
    }

    // The README's example: decode a WAV to 16 kHz stereo and pump it through PcmChunker.
    private fun decode(wav: File): ByteArray {
        // Registers the bytes after the header as an 8 kHz mono raw-audio track for the shadow
        // extractor.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1), wav.readBytes().copyOfRange(44, wav.length().toInt()))
        // A raw decoder that copies each 4096-byte input buffer to output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> o.put(i) })

        val reader = AudioStreamReader()
        // 0 is the success code; the null and 0f arguments stay the same throughout these tests.
        check(reader.open(wav.path, 16000, 2, null, 0f, 0f) == 0)
        val pcm = readAll(reader)

        val chunker = PcmChunker()
        val sent = AtomicInteger()
        // The chunker takes its format from the reader's output, not from the file.
        chunker.start(reader.sampleRate, reader.channels) { _, n -> sent.addAndGet(n) }
        chunker.write(pcm, pcm.size)
        // write hands the data to another thread, so the loop waits until the callback has
        // received every byte.
        while (sent.get() < pcm.size) Thread.sleep(5)
        chunker.stop()
        println("${pcm.size} bytes of 16 kHz stereo, ${chunker.elapsedSeconds} s")
        return pcm
    }

    /** Reads the reader to its end, as the README's loop does, and closes it. */
    private fun readAll(reader: AudioStreamReader): ByteArray {
        val pcm = ByteArrayOutputStream()
        // size[0] is in and out: it holds the buffer's capacity before each read, and read leaves
        // the number of filled bytes there.
        val chunk = ByteArray(8192)
        val size = IntArray(1)
        while (true) {
            size[0] = chunk.size
            // 0 appends the filled bytes, 214 waits and retries, and any other code ends the loop.
            when (reader.read(size, chunk)) {
                0 -> pcm.write(chunk, 0, size[0])
                214 -> Thread.sleep(5)
                else -> break
            }
        }
        reader.close()
        return pcm.toByteArray()
    }

    @Test(timeout = 30000)
    fun decodesMonoWavToStereoAtTwiceTheRateInOrder() {
        // 16000 samples need several decoder buffers; 300 fit in less than one.
        for (samples in intArrayOf(16000, 300)) {   // several fills, and less than one fill
            val out = ByteBuffer.wrap(decode(tone("t$samples.wav", samples))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            // Doubling the rate and turning mono into stereo gives samples*2 frames of 2 shorts
            // each, so 300 samples become 1200 shorts.
            assertEquals(samples * 2 * 2, out.remaining())
            var last = -1
            for (f in 0 until out.remaining() / 2) {
                val l = out.get(2 * f).toInt()
                assertEquals(l, out.get(2 * f + 1).toInt())
                // The ramp never falls and rises by at most 1 per output frame, so input samples
                // may repeat or be filled between, but are never reordered or skipped.
                assertTrue("frame $f: $l after $last", l >= last && l - last <= 1)
                last = l
            }
            // The last output frame reaches the last input sample, samples - 1.
            assertEquals(samples - 1, last)
        }
    }

    @Test(timeout = 30000)
    fun sixChannelSourceAskedForStereoGivesStereoFrames() {
        // 6 channels at 8 kHz, sample c of frame f = c * 1000 + f; asked for stereo at the same rate
        val six = dir.newFile("six.wav")
        val frames = 3000
        val src = ByteBuffer.allocate(frames * 12).order(ByteOrder.LITTLE_ENDIAN)
        // Interleaved: index it is frame it/6, channel it%6; for example, index 7 is frame 1,
        // channel 1, with value 1001.
        repeat(frames * 6) { src.putShort((it % 6 * 1000 + it / 6).toShort()) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(six.path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 6), src.array())
        // 4092 bytes is exactly 341 six-channel frames of 12 bytes each.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, ShadowMediaCodec.CodecConfig(4092, 4092) { i, o -> o.put(i) })
        val reader = AudioStreamReader()
        assertEquals(0, reader.open(six.path, 8000, 2, null, 0f, 0f))
        val out = ByteBuffer.wrap(readAll(reader)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        assertEquals(2, reader.channels)
        assertEquals(frames * 2, out.remaining())
        // Stereo output keeps channels 0 and 1: frame f is (f, 1000 + f).
        for (f in 0 until frames) assertEquals("frame $f", listOf(f, 1000 + f), listOf(out.get(2 * f).toInt(), out.get(2 * f + 1).toInt()))
    }

    @Test(timeout = 30000)
    fun decoderFailureDuringPlaybackReachesOnError() {
        // the decoder fails on its 12th buffer, after the first two fills
        val wav = tone("long.wav", 48000)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1), wav.readBytes().copyOfRange(44, wav.length().toInt()))
        var calls = 0
        // check throws on the 12th call, so the decoder fails partway through the 48000-sample
        // file.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> check(++calls < 12); o.put(i) })
        val reader = AudioStreamReader()
        val error = AtomicInteger()
        reader.setOnError { error.set(it) }
        assertEquals(0, reader.open(wav.path, 16000, 2, null, 0f, 0f))
        val chunk = ByteArray(8192)
        // Reads without looking at the results until setOnError stores a nonzero code.
        while (error.get() == 0) reader.read(intArrayOf(chunk.size), chunk)
        reader.close()
        assertEquals(220, error.get())
    }

    @Test
    fun errorCodesForMissingFileAndNoAudioTrack() {
        // A path with no file makes DeviceMediaExtractor throw, and open returns 218.
        assertEquals(218, AudioStreamReader().open(File(dir.root, "none.wav").path, 16000, 2, null, 0f, 0f))
        val video = dir.newFile("v.mp4")
        // A file whose only track is video gives 201.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), MediaFormat.createVideoFormat("video/avc", 16, 16), ByteArray(64))
        assertEquals(201, AudioStreamReader().open(video.path, 16000, 2, null, 0f, 0f))
    }

    @Test
    fun chunkerCountsStereoSecondsAndRestartsOnOnePump() {
        val chunker = PcmChunker()
        val sent = AtomicInteger()
        chunker.start(44100, 2) { _, n -> sent.addAndGet(n) }
        // 176400 bytes are 44100 frames × 2 channels × 2 bytes, exactly one second, which
        // elapsedSeconds must report.
        chunker.write(ByteArray(176400), 176400)
        while (sent.get() < 176400) Thread.sleep(5)
        chunker.stop()
        assertEquals(1.0, chunker.elapsedSeconds, 1e-6)

        // stopped while its handler runs and started again: one pump thread hands on what follows
        val entered = CountDownLatch(1)
        // The handler signals that it has started, then sleeps 100 ms, so stop is called while it
        // is still running.
        chunker.start(8000, 1) { _, _ -> entered.countDown(); Thread.sleep(100) }
        chunker.write(ByteArray(2), 2)
        entered.await()
        chunker.stop()
        val pumps = ConcurrentHashMap.newKeySet<Thread>()
        // Records each thread the new handler runs on; all 30 writes, 10 ms apart, must be
        // delivered by a single pump thread.
        chunker.start(8000, 1) { _, _ -> pumps += Thread.currentThread() }
        repeat(30) { chunker.write(ByteArray(2), 2); Thread.sleep(10) }
        chunker.stop()
        assertEquals(1, pumps.size)
    }
}
