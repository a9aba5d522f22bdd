package scoring

/**
 * Scores the current song: started with the song's id, queue id, type and start time, it takes a
 * score (0..100) per sung line and keeps the running total and average.
 */
class ScoreCalculator {
    var songId: String = ""
        private set
    var iid: Long = 0
        private set
    var songType: Int = 0
        private set
    var startSingTime: Long = 0
        private set
    var isRunning: Boolean = false
        private set

    private val lineScores = mutableListOf<Int>()

    @Suppress("LocalVariableName")
    fun start(song_id: String, iid: Long, song_type: Int, startSingTime: Long) {
        this.songId = song_id
        this.iid = iid
        this.songType = song_type
        this.startSingTime = startSingTime
        synchronized(lineScores) { lineScores.clear() }
        isRunning = true
    }

    /** Adds one line's score; ignored when not running. */
    fun addLineScore(score: Int) {
        if (!isRunning) return
        synchronized(lineScores) { lineScores.add(score.coerceIn(0, 100)) }
    }

    val totalScore: Int get() = synchronized(lineScores) { lineScores.sum() }

    val averageScore: Int get() = synchronized(lineScores) { if (lineScores.isEmpty()) 0 else lineScores.sum() / lineScores.size }

    val lineCount: Int get() = synchronized(lineScores) { lineScores.size }

    /** Stops scoring and returns the average. */
    fun stop(): Int {
        isRunning = false
        return averageScore
    }
}
