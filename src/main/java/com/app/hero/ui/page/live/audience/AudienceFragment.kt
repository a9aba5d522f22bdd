/*
 * Renders the room's audience as plain text rows and keeps the member count label current, both
 * read from AudienceViewModel. The view model finds its room id in the fragment arguments set by
 * newInstance, since viewModels() passes those arguments to its SavedStateHandle. Both flows are
 * collected in separate child coroutines only while the view is at least STARTED, so they stop
 * when the screen goes to the background and start again on return.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoom
import kotlinx.coroutines.launch

/**
 * The audience list: one row per member (its name, marked when followed), the member count, and
 * an empty text while nobody is there. Injected through HiltAudienceFragment (AudienceComponent).
 */
class AudienceFragment : HiltAudienceFragment() {
    lateinit var liveRoom: LiveRoom

    private val viewModel: AudienceViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_audience, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.audience_list)!!
        val empty = view.findViewById<TextView>(R.id.audience_empty)!!
        val count = view.findViewById<TextView>(R.id.audience_count)!!
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.audience.collect { page ->
                        list.removeAllViews()
                        page.items.forEach { entry ->
                            val name = entry.liveUser.userName.ifEmpty { entry.userInfo.name }
                            list.addView(TextView(requireContext()).apply {
                                text = if (entry.isFollowed) getString(R.string.audience_followed, name) else name
                            })
                        }
                        // The empty text is set again for every page, so it hides as soon as a
                        // page has members.
                        empty.visibility = if (page.items.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    viewModel.audienceCount.collect { n ->
                        count.text = getString(R.string.live_audience_count, n)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(roomId: Int): AudienceFragment = AudienceFragment().apply {
            arguments = bundleOf(AudienceViewModel.EXTRA_ROOM_ID to roomId)
        }
    }
}
