package settings

/** The app's identity sent with every room message (one object for config./settings.). */
object AppSettings {
    /** Platform number: 1 = Android. */
    @JvmStatic
    var appPlatform: Int = 1

    /** The app's version name. */
    @JvmStatic
    var appVersion: String = "1.0"
}
