/*
 * Checks that starting the application wires its generated component into the application object
 * and the global holders. It also checks that the authentication manager reports a provider name
 * only when the name changes. The first test compares the component's singletons with the
 * application's fields by identity. The second subscribes to the name stream and then sets
 * providers of the kind the app already uses.
 */
package de.lorvanix

import com.velrotor.areader.openidappauth.OpenIdAppAuthProvider
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.utils.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {
    /**
     * The Robolectric application is cast to the app's own class, so every test fails at
     * construction if another application class is configured.
     */
    private val app: ApplicationFunke = RuntimeEnvironment.getApplication() as ApplicationFunke

    @Test
    fun startInjectsTheSingletonsAndRegistersTheAppParts() {
        val component = app.generatedComponent() as DaggerAppComponent
        // A second call must return the identical object, so the component is built once and then
        // kept by the application.
        assertSame(component, app.generatedComponent())
        assertSame(component.tabBarItemFactory(), app.tabBarItemFactory)
        assertSame(component.vlModuleFactory(), app.vlModuleFactory)
        assertSame(ContextHolder.getInstance().appResources, app.appResources)
        assertNotNull(AppConfig.getInstance().tabbarConfiguration)

        val support = app.tabBarItemFactory.create("debug") as SupportTabbarItem
        assertSame(app.appResources, support.appResources)
        // The factory creates a new item on each call, while every item shares the application's
        // single resources object.
        assertNotSame(support, app.tabBarItemFactory.create("debug"))
        assertTrue(app.vlModuleFactory.create("VLModuleWebView") as Any is app.webmodule.WebViewModule)
        assertTrue(app.authenticateManager.authenticationProvider is OpenIdAppAuthProvider)
    }

    @Test
    fun providerNameIsEmittedOnlyWhenItChanges() {
        val names = mutableListOf<AuthenticationProvider.ProviderName>()
        // Nothing arrives on subscription, so the stream does not replay the current name. Two
        // fresh providers of the kind already installed (see the first test) must not emit either.
        app.authenticateManager.observeProviderName().subscribe { names.add(it) }
        app.authenticateManager.setAuthenticationProvider(OpenIdAppAuthProvider())
        app.authenticateManager.setAuthenticationProvider(OpenIdAppAuthProvider())
        assertEquals(emptyList<AuthenticationProvider.ProviderName>(), names)
    }
}
