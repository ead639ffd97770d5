package com.velrotor.reader.base.modules.types

/**
 * Rules by tab type. Special types open a screen of their own instead of a page in the main
 * screen; of those, the ones that only act once (login, support mail) keep no bar position.
 */
class TabbarItemType {
    companion object {
        private val special = setOf("loginbuy", "debug", "settings")
        private val once = setOf("loginbuy", "debug")

        fun isSpecial(type: String): Boolean = type in special

        fun keepsLastPosition(type: String): Boolean = type !in once
    }
}
