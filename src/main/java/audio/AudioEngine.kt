package audio

/**
 * The app's volume levels (overall, music, voice), 0..1, shared by the whole process. Callers read a
 * [VolumeState] copy, change it and apply it with [applyVolumes].
 */
class AudioEngine {

    /** A set of volume levels, each 0..1. */
    class VolumeState(
        var volume: Float = 1f,
        var musicVolume: Float = 1f,
        var voiceVolume: Float = 1f,
    )

    /** A copy of the levels in force. */
    fun currentVolumes(): VolumeState = synchronized(lock) {
        VolumeState(applied.volume, applied.musicVolume, applied.voiceVolume)
    }

    /** Puts [state] in force (values are clamped to 0..1). */
    fun applyVolumes(state: VolumeState) = synchronized(lock) {
        applied.volume = state.volume.coerceIn(0f, 1f)
        applied.musicVolume = state.musicVolume.coerceIn(0f, 1f)
        applied.voiceVolume = state.voiceVolume.coerceIn(0f, 1f)
    }

    /** Puts the default levels back in force. */
    fun reset() = applyVolumes(VolumeState())

    companion object {
        private val lock = Any()
        private val applied = VolumeState()
    }
}
