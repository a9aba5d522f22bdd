/*
 * Gives the host pause, resume and refresh buttons for the room's background music and a label
 * saying whether a track is idle, playing or paused. Every action goes through
 * CompereViewModel.handleIntent as a CompereIntent, and the label is drawn from the view model's
 * state. The view model is built by the factory held in viewModelFactory, so that field must be
 * set before the view model is first read. The fragment also serves as its own
 * GeneratedComponentManager by handing out the component its FragmentComponentManager builds.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.app.hero.ui.R
import com.app.hero.ui.page.live.compere.CompereViewModel
import compere.CompereIntent
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import fragment.InjectedFragment
import kotlinx.coroutines.launch

/**
 * The host's background-music control in the live room: shows the playing track and pauses,
 * resumes and refreshes it through CompereViewModel. HostMusicFragmentBase injects it through the
 * fragment component it gets from this fragment's component manager (FragmentInjector).
 */
class HostMusicFragment : HostMusicFragmentBase(), InjectedFragment, GeneratedComponentManager<Any> {
    /**
     * Created lazily on the first generatedComponent() call, so the component is built once per
     * fragment instance and then reused.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }

    override lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: CompereViewModel by viewModels { viewModelFactory }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_host_music, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val stateText = view.findViewById<TextView>(R.id.host_music_state)!!
        view.findViewById<View>(R.id.host_music_pause)!!.setOnClickListener { viewModel.handleIntent(CompereIntent.PauseSong) }
        view.findViewById<View>(R.id.host_music_resume)!!.setOnClickListener { viewModel.handleIntent(CompereIntent.ResumeSong) }
        view.findViewById<View>(R.id.host_music_refresh)!!.setOnClickListener { viewModel.handleIntent(CompereIntent.RefreshAll) }
        // Initial data is requested only on a fresh start, so a recreated screen doesn't ask for
        // it again.
        if (savedInstanceState == null) viewModel.handleIntent(CompereIntent.LoadInitialData)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state().collect { state ->
                    val queue = state.queue
                    val id = queue.bgmId
                    // No track id means idle whatever the playing flag says; with an id, the flag
                    // chooses between the playing and paused text.
                    stateText.text = when {
                        id == null -> getString(R.string.host_music_idle)
                        queue.isPlaying -> getString(R.string.host_music_playing, id)
                        else -> getString(R.string.host_music_paused, id)
                    }
                }
            }
        }
    }

    /** Plays the compere track [id] (the room's background-music id). */
    fun select(id: String) = viewModel.handleIntent(CompereIntent.SelectCompere(id))
}
