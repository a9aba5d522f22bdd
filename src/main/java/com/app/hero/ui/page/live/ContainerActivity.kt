package com.app.hero.ui.page.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoom

/**
 * A plain screen that hosts one live-room fragment (named by class in [EXTRA_FRAGMENT], with its
 * arguments in [EXTRA_ARGS]), so the fragment's Hilt component has an injecting activity above it.
 * Injected through HiltLiveActivity (LiveComponent).
 */
class ContainerActivity : HiltLiveActivity() {
    lateinit var liveRoom: LiveRoom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(EXTRA_FRAGMENT) ?: return
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGS)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_root, fragment)
                .commitNow()
        }
    }

    companion object {
        const val EXTRA_FRAGMENT = "container#fragment"
        const val EXTRA_ARGS = "container#args"

        @JvmStatic
        fun intent(context: Context, fragment: Class<out Fragment>, args: Bundle? = null): Intent =
            Intent(context, ContainerActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragment.name)
                .putExtra(EXTRA_ARGS, args)
    }
}
