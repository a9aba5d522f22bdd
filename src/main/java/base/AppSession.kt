package base

import android.content.Context

/**
 * Who is using the app right now, as the view models read it (BaseViewModel.userId(), roomId(),
 * currentToken(), getString()). The login / room code sets it; [context] falls back to the running
 * Application.
 */
object AppSession {
    @Volatile var userId: String = ""
    @Volatile var token: String = ""
    @Volatile var roomId: Int = 0

    @Volatile
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** The application context: the one given to [init], else the process's current Application. */
    val context: Context
        get() = appContext ?: currentApplication()?.also { appContext = it }
            ?: throw IllegalStateException("AppSession: no application context")

    private fun currentApplication(): Context? = runCatching {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
    }.getOrNull()
}
