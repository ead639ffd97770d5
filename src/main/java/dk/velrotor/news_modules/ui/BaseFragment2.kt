package dk.velrotor.news_modules.ui

import androidx.fragment.app.Fragment

/**
 * The base of the screens that the settings open over themselves.
 */
open class BaseFragment2 : Fragment()
