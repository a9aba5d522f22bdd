/*
 * Lists, by user name, the users queued to sing one song, taken from
 * AudienceViewModel.priorityList for the song iid in the launching intent; the companion builds
 * that intent. Each page the flow emits replaces all rows, and the list is collected only while
 * the activity is at least STARTED.
 */
package com.app.hero.ui.page.live.priority

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.app.hero.ui.R
import com.app.hero.ui.databinding.ActivityPriorityBinding
import com.app.hero.ui.page.live.audience.AudienceViewModel
import com.app.hero.ui.page.live.utils.LiveRoom
import kotlinx.coroutines.launch

/**
 * The sing-priority list of one queued song (extra [EXTRA_SONG_IID]): the users in priority
 * order. Injected through PriorityActivityBase (PriorityComponent).
 */
class PriorityActivity : PriorityActivityBase<ActivityPriorityBinding>() {
    lateinit var liveRoom: LiveRoom

    private val viewModel: AudienceViewModel by viewModels()

    override fun inflateBinding(inflater: LayoutInflater) = ActivityPriorityBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives iid 0, which is still shown in the title and passed to
        // priorityList as is.
        val iid = intent.getLongExtra(EXTRA_SONG_IID, 0L)
        binding.title.text = getString(R.string.priority_title, iid)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // priorityList is called again each time the STARTED block restarts, so every
                // return to the foreground builds a new flow.
                viewModel.priorityList(iid).collect { page ->
                    binding.list.removeAllViews()
                    page.items.forEach { user ->
                        binding.list.addView(TextView(this@PriorityActivity).apply { text = user.userName })
                    }
                }
            }
        }
    }

    companion object {
        const val EXTRA_SONG_IID = "priority#song_iid"

        @JvmStatic
        fun intent(context: Context, songIid: Long): Intent =
            Intent(context, PriorityActivity::class.java).putExtra(EXTRA_SONG_IID, songIid)
    }
}
