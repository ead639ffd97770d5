package com.velrotor.reader.ui

import android.os.Bundle
import android.widget.FrameLayout
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.login.StandardAuthenticationProvider

/**
 * Sign-in and purchase: shows the login screen of the authentication provider in use.
 */
class LoginBuyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.fragment_container }
        setContentView(container)
        val provider = com.velrotor.reader.Application.getInstance().authenticateManager.authenticationProvider
        if (savedInstanceState == null && provider is StandardAuthenticationProvider) {
            supportFragmentManager.beginTransaction().replace(container.id, provider.createLoginFragment()).commit()
        }
    }
}
