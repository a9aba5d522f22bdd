package fragment

/** The fragment component as HostMusicFragmentBase sees it: it injects an [InjectedFragment]. */
interface FragmentInjector {
    fun injectFragment(fragment: InjectedFragment)
}
