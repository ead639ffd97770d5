/*
 * An Application subclass that registers app-specific parts with its injected factories once
 * super.onCreate has run: a "debug" tab bar item, the Snowplow tracker, and a web view module
 * under "VLModuleWebView". It also makes an OpenIdAppAuthProvider the authentication provider,
 * both in setupAuthenticationProvider and whenever the observed provider name is STANDARD.
 */
package de.lorvanix

import com.velrotor.areader.openidappauth.OpenIdAppAuthProvider
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import app.webmodule.WebViewModule
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.snowplow.SnowplowTracker
import javax.inject.Inject
import javax.inject.Provider

class ApplicationFunke : ApplicationBase() {
    @Inject
    lateinit var vlModuleFactory: VLModuleFactory

    @Inject
    lateinit var tabBarItemFactory: TabBarItemFactory

    @Inject
    lateinit var supportTabbar: Provider<SupportTabbarItem>

    @Inject
    lateinit var sollazoWebViewModule: Provider<WebViewModule>

    @Inject
    @get:JvmName("injectedAppResources")
    lateinit var appResources: AppResources

    override fun onCreate() {
        // The registrations below read the lateinit fields, which throw if they are read before
        // they are set.
        super.onCreate()
        // The cast only widens the generic type the factory expects. Generics are erased at
        // runtime, so no check happens here.
        tabBarItemFactory.register("debug", supportTabbar as Provider<TabbarItem>)
        TrackingUtilities.getTrackers().add(SnowplowTracker)
        vlModuleFactory.register(
            "VLModuleWebView",
            sollazoWebViewModule as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>
        )
        val providerNames = authenticateManager.observeProviderName()
        // Use the OpenID provider whenever the standard provider is selected
        providerNames.subscribe {
            if (it is AuthenticationProvider.ProviderName.STANDARD) {
                authenticateManager.setAuthenticationProvider(OpenIdAppAuthProvider())
            }
        }

    }
    override fun setupAuthenticationProvider() {
        authenticateManager.setAuthenticationProvider(OpenIdAppAuthProvider())
    }
}
