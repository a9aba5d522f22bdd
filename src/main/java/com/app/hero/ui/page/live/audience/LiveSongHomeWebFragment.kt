/*
 * Loads the URL passed as a fragment argument into the layout's WebView once the view exists;
 * newInstance is how that argument is supplied.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.os.bundleOf
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoom

/**
 * The room's song home page, a web page (URL in the argument [ARG_URL]) shown in a WebView.
 * Injected through HiltAudienceBaseFragment (LiveSongHomeInjector).
 */
class LiveSongHomeWebFragment : HiltAudienceBaseFragment() {
    lateinit var liveRoom: LiveRoom

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_song_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the argument the WebView stays empty instead of failing.
        val url = arguments?.getString(ARG_URL) ?: return
        // This runs on every view creation, so a recreated view starts the page over.
        view.findViewById<WebView>(R.id.song_home_web)!!.loadUrl(url)
    }

    companion object {
        const val ARG_URL = "song_home#url"

        @JvmStatic
        fun newInstance(url: String): LiveSongHomeWebFragment = LiveSongHomeWebFragment().apply {
            arguments = bundleOf(ARG_URL to url)
        }
    }
}
