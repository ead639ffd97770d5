package com.velrotor.reader.base.modules.types

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder

/**
 * A module's title: the configured one, else the string named after the module id, if any.
 */
class DefaultModuleUtil(private val appResources: AppResources) {
    fun getModuleTitle(moduleId: String, title: String?): String? {
        if (!title.isNullOrEmpty()) return title
        val id = appResources.getIdentifier(moduleId, "string", ContextHolder.getInstance().getContext().packageName)
        return if (id != 0) appResources.getString(id) else null
    }
}
