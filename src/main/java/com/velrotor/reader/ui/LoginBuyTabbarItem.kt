package com.velrotor.reader.ui

import android.content.Intent
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

/**
 * The "loginbuy" tab: the sign-in and purchase screen.
 */
class LoginBuyTabbarItem : TabbarItem.External() {
    override fun createIntent(tabbarItemConfiguration: TabbarItemConfiguration): Intent =
        Intent(ContextHolder.getInstance().getContext(), LoginBuyActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
