package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import speechservice.SpeechService
import java.util.UUID
import kotlin.coroutines.CoroutineContext

/**
 * One speech-recognition session for an AI Q&A song: fetches the service parameters for engine
 * [serviceType], opens the speech service with them, forwards the room's 16 kHz mono PCM
 * ([sendAudio]) and reports partial and final texts to [listener]. [release] ends the audio (the
 * final result follows) and reports the session's end and usage to the server.
 */
class LiveSpeechSession<T : LiveSpeechSession.Listener>(
    private val listener: T,
    private val serviceType: Int,
    private val song: LiveSong,
    private val roomId: Int,
    private val repository: RoomUserRepository,
) : CoroutineScope {

    interface Listener {
        fun onPartialResult(service: LiveSpeechSession<*>, text: String)
        fun onFinalResult(service: LiveSpeechSession<*>, text: String)
        fun onError(service: LiveSpeechSession<*>, exception: Exception?)
    }

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    private val lock = Any()
    private var service: SpeechService? = null
    private var wc: String? = null
    private val pending = ArrayList<ByteArray>()
    private var released = false
    private val startedAt = System.currentTimeMillis()

    private val callback = object : SpeechService.Callback {
        override fun onPartialResult(text: String) = listener.onPartialResult(this@LiveSpeechSession, text)
        override fun onFinalResult(text: String) = listener.onFinalResult(this@LiveSpeechSession, text)
        override fun onError(error: Exception) = listener.onError(this@LiveSpeechSession, error)
    }

    init {
        launch {
            val params = repository.getSpeechParams(engine = serviceType, uuid = UUID.randomUUID().toString())
                .getOrElse {
                    Logger.d(it, "speech params")
                    listener.onError(this@LiveSpeechSession, it as? Exception ?: RuntimeException(it))
                    return@launch
                }
            val opened = try {
                SpeechService.connect(params.ws, params.start?.toString(), callback)
            } catch (e: Exception) {
                listener.onError(this@LiveSpeechSession, e)
                return@launch
            }
            synchronized(lock) {
                wc = params.wc
                if (released) return@launch
                service = opened
                pending.forEach { opened.send(it) }
                pending.clear()
            }
        }
    }

    /** PCM audio (16-bit little-endian mono, 16 kHz) to recognize; kept until the service is open. */
    fun sendAudio(bytes: ByteArray) {
        synchronized(lock) {
            if (released) return
            val s = service
            if (s == null) pending += bytes.copyOf() else s.send(bytes)
        }
    }

    /**
     * Ends the session: [code] 0 finishes the audio (the final result is reported), any other code
     * cancels it. The end, the audio length (ms) and the code go to the server.
     */
    fun release(code: Int = 0) {
        val s: SpeechService?
        synchronized(lock) {
            if (released) return
            released = true
            s = service
            pending.clear()
        }
        if (code == 0) s?.finish() else s?.cancel()
        val usage = s?.receivedBytes?.div(BYTES_PER_MS) ?: 0L
        launch {
            withContext(NonCancellable) {
                val sessionWc = synchronized(lock) { wc } ?: return@withContext
                repository.sendSpeechEnd(
                    engine = serviceType,
                    usage = usage,
                    code = code,
                    wc = sessionWc,
                    roomId = roomId,
                    iid = song.iid,
                ).onFailure { Logger.d(it, "speech end") }
            }
            cancel("released after ${System.currentTimeMillis() - startedAt} ms")
        }
    }

    companion object {
        /** Engines this app has a client for. */
        private val SUPPORTED = setOf(1, 2)
        private const val BYTES_PER_MS = 32L // 16 kHz, 16-bit mono

        @JvmStatic
        fun isSupported(type: Int): Boolean = type in SUPPORTED
    }
}
