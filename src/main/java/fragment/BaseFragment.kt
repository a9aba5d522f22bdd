package fragment

import androidx.fragment.app.Fragment

/** Plain fragment base whose subclasses inject themselves when attached. */
abstract class BaseFragment : Fragment() {
    /** Called from both onAttach overloads of the injecting subclass. */
    protected abstract fun inject()
}
