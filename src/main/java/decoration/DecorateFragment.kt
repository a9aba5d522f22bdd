package decoration

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.live.binding.bindDecorate
import app.live.binding.bindDecorateAnimation
import base.ViewEffect
import com.app.hero.ui.R
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.web.WebCommand
import lifecycle.launchOnLifecycle

/**
 * The decorate page: a web page (url in the [ARG_URL] argument) drives a gift preview through its
 * commands (start / send / config / gift), sent to the app as `decorate.postMessage(name, args)`.
 * The preview shows the gift banner and the gift animation over the page, looping the last sent gift.
 * Its host must be a com.app.hero.ui.context.BaseActivity whose view-model factory builds
 * DecorateViewModel.
 */
class DecorateFragment : Fragment(R.layout.fragment_decorate) {

    private val viewModel: DecorateViewModel by viewModels()

    /** The host activity's factory (the app's view-model factory) builds this page's view model. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = requireActivity().defaultViewModelProviderFactory

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindDecorate(viewModel)
        bindDecorateAnimation(viewModel)
        viewLifecycleOwner.launchOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.effects.collect { effect ->
                val text = when (effect) {
                    is ViewEffect.Toast -> effect.text
                    is ViewEffect.Message -> effect.text
                    is ViewEffect.Dialog -> null
                }
                if (text != null) Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
            }
        }
        val web = view.findViewById<WebView>(R.id.decorate_web)!!
        web.settings.javaScriptEnabled = true
        web.addJavascriptInterface(Bridge(), BRIDGE_NAME)
        arguments?.getString(ARG_URL)?.takeIf { it.isNotEmpty() }?.let { web.loadUrl(it) }
    }

    /** Runs a command of the web page. */
    fun onWebCommand(command: WebCommand) {
        viewModel.handleIntent(DecorateIntent.WebCommandIntent(command))
    }

    override fun onDestroyView() {
        viewModel.handleIntent(DecorateIntent.ResetIntent)
        super.onDestroyView()
    }

    /** What the web page calls; calls arrive on the page's thread and are handed to the main thread. */
    private inner class Bridge {
        @JavascriptInterface
        fun postMessage(name: String?, args: String?) {
            val command = WebCommand.parse(name, args) ?: return
            activity?.runOnUiThread { if (isAdded) onWebCommand(command) }
        }
    }

    companion object {
        /** Argument: the decorate web page's url. */
        const val ARG_URL = "decorate#url"
        /** The name the web page reaches the app under. */
        const val BRIDGE_NAME = "decorate"

        fun newInstance(url: String?): DecorateFragment = DecorateFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }
    }
}
