package com.app.hero.ui.context

import androidx.fragment.app.Fragment

/** Base of the app's content fragments (HiltAudienceBaseFragment builds on it). */
abstract class BaseFragment : Fragment()
