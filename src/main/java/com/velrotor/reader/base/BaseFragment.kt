/*
 * Fragments read the app resources from the shared ContextHolder.
 */
package com.velrotor.reader.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    val appResources: AppResources
        get() = ContextHolder.getInstance().appResources
}
