package compere

/** What the host background-music screen asks CompereViewModel to do. */
sealed interface CompereIntent {
    data object RefreshAll : CompereIntent
    data class SelectCompere(val id: String) : CompereIntent
    data class SelectAnt(val antId: Int) : CompereIntent
    data object LoadInitialData : CompereIntent
    data object ResumeSong : CompereIntent
    data object ClearQueue : CompereIntent
    data object PauseSong : CompereIntent
}
