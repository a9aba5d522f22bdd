package com.app.hero.ui.page.live

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.context.BaseActivity

/**
 * Base of the live screens that show a view binding: the binding is inflated and set as the
 * content in onCreate, after the injecting subclass bases have injected the screen.
 */
abstract class LiveBaseActivity<B : ViewBinding> : BaseActivity() {
    protected lateinit var binding: B
        private set

    protected abstract fun inflateBinding(inflater: LayoutInflater): B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding(layoutInflater)
        setContentView(binding.root)
    }
}
