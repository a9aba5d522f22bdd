package liveroom

/** A user level's badge in the form the room listener world (LiveBaseMediator) reads it. */
class LevelInfo {
    var level: Int = 0
    var name: String? = null
    var iconUrl: String? = null
    var medalUrl: String? = null
    var bgUrl: String? = null
    var frameUrl: String? = null
    var color: String? = null
    var minValue: Int = 0
    var maxValue: Int = 0
}
