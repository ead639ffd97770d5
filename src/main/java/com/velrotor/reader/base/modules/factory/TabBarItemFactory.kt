/*
 * Keeps a provider per tab type; create asks that provider for an item on every call and throws
 * InvalidConfigurationException for an unregistered type.
 */
package com.velrotor.reader.base.modules.factory

import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.modules.TabbarItem
import javax.inject.Provider

/**
 * Creates the tab bar items by the type their configuration names.
 */
class TabBarItemFactory {
    private val providers = HashMap<String, Provider<TabbarItem>>()

    fun register(type: String, provider: Provider<TabbarItem>) {
        // A second registration for a type replaces the first.
        providers[type] = provider
    }

    fun create(type: String): TabbarItem =
        providers[type]?.get() ?: throw InvalidConfigurationException("Unknown tab bar item type $type")
}
