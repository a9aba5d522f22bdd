package repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The app-wide selection of the host's background-music item ("ant"), shared by the screens. */
class AntRepository private constructor() {
    private val selected = MutableStateFlow<Int?>(null)

    val selectedAnt: StateFlow<Int?> get() = selected.asStateFlow()

    fun setSelectedAnt(antId: Int) {
        selected.value = antId
    }

    companion object {
        private val instance = AntRepository()

        @JvmStatic
        fun getInstance(): AntRepository = instance
    }
}
