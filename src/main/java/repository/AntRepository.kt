package repository

/** The app-wide selection of the host's background-music item ("ant"); no screen reads it back. */
class AntRepository private constructor() {
    fun setSelectedAnt(antId: Int) {}

    companion object {
        private val instance = AntRepository()

        @JvmStatic
        fun getInstance(): AntRepository = instance
    }
}
