package com.velrotor.reader.base.modules.factory

import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.VLModule
import javax.inject.Provider

/**
 * Creates the page modules by the moduleId their configuration names; unknown ids give null.
 */
class VLModuleFactory {
    private val providers = HashMap<String, Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>>()

    fun register(moduleId: String, provider: Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>) {
        providers[moduleId] = provider
    }

    fun create(moduleId: String): VLModule<ModuleViewHolder, ModuleItemConfiguration>? = providers[moduleId]?.get()
}
