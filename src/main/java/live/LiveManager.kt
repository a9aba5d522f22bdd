package live

import com.app.hero.ui.page.live.utils.LiveManagerMediator
import mediator.LiveBaseMediator

/**
 * Holds the one mediator of the live room. getInstance() creates a [LiveManagerMediator] on first
 * use; the live room attaches it to its LiveRoom and detaches it when it closes.
 */
object LiveManager {
    @Volatile
    private var instance: LiveBaseMediator? = null

    @JvmStatic
    fun getInstance(): LiveBaseMediator =
        instance ?: synchronized(this) {
            instance ?: LiveManagerMediator().also { instance = it }
        }

    /** Detaches the current mediator (on Main) and drops it, so the next room gets a fresh one. */
    @JvmStatic
    fun release() {
        val current = synchronized(this) { instance.also { instance = null } } ?: return
        (current as? LiveManagerMediator)?.detach()
    }
}
