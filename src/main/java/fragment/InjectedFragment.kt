package fragment

import androidx.lifecycle.ViewModelProvider

/**
 * A fragment whose base ([BaseFragment] subclasses such as HostMusicFragmentBase) does not swap in
 * Hilt's view-model factory: the fragment component hands it one instead.
 */
interface InjectedFragment {
    var viewModelFactory: ViewModelProvider.Factory
}
