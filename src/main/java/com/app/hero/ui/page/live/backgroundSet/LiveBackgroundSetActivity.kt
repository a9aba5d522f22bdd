/*
 * Lets the user set the room background by id: the apply button hands the trimmed input to
 * LiveRoom.setBackground, while LiveInfoViewModel's page info keeps the current background URL on
 * screen. Each new page info replaces the label text.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.app.hero.ui.R
import com.app.hero.ui.databinding.ActivityBackgroundSetBinding
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.utils.LiveRoom
import kotlinx.coroutines.launch

/**
 * The room background setting: shows the room's current background and applies the background
 * id typed in. Injected through BackgroundSetBaseActivity (AiqaRequest).
 */
class LiveBackgroundSetActivity : BackgroundSetBaseActivity<ActivityBackgroundSetBinding>() {
    lateinit var liveRoom: LiveRoom

    private val infoViewModel: LiveInfoViewModel by viewModels()

    override fun inflateBinding(inflater: LayoutInflater) = ActivityBackgroundSetBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.background_set_title)
        binding.apply.setOnClickListener {
            // After trimming, an input of only spaces counts as empty and the click does nothing.
            val bgId = binding.input.text.toString().trim()
            if (bgId.isNotEmpty()) liveRoom.setBackground(bgId, true)
        }
        lifecycleScope.launch {
            // Collection stops below STARTED and starts again when the activity returns, so
            // updates that arrive while it is hidden are not drawn until then.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                infoViewModel.pageInfoFlow.collect { info ->
                    binding.current.text = getString(R.string.background_set_current, info.backgroundUrl)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, LiveBackgroundSetActivity::class.java)
    }
}
