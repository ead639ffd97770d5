/*
 * Checks under Robolectric how the app configuration from AppConfig is turned into typed objects.
 * Module entries become subclasses chosen by their moduleId, and tabs missing a title or icon
 * receive the defaults of their type through DefaultTabBarUtil. An unrecognised tab type is
 * rejected by the application's tab bar item factory, and configured sizes are converted to pixels
 * by TransformationUnitDisplay. Every test reads the same tab list from the AppConfig singleton,
 * so the assertions depend on the bundled configuration's order of tabs, pages and modules.
 */
package com.velrotor.reader.base.modules

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.model.json.modules.ArchiveModuleConfiguration
import com.velrotor.reader.base.model.json.modules.DFPModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleConfigurationAdapterFactory
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import com.velrotor.reader.base.modules.types.DefaultTabBarUtil
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.view.TransformationUnitDisplay
import de.lorvanix.ApplicationFunke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigurationRulesTest {
    /**
     * The indices used below (tab 0, tab 1, tab 7 and the module positions) point into this
     * configured list, so reordering the configuration changes which entry each assertion checks.
     */
    private val tabs = AppConfig.getInstance().tabbarConfiguration.items

    @Test
    fun moduleConfigurationsAreReadAsTheClassOfTheirModuleId() {
        // Pages are flattened in page order, so module indices count across all pages of the first
        // tab; the !! requires that the tab and each of its pages declare their lists.
        val modules = tabs[0].pages!!.flatMap { it.modules!! }
        assertTrue(modules[0] is WebviewModuleConfiguration)
        assertEquals(300, (modules[1] as DFPModuleConfiguration).adWidth)
        assertTrue((modules[4] as ArchiveModuleConfiguration).isArchiveVisible)
        // A separate Moshi instance with only the adapter factory shows that an unrecognised
        // moduleId falls back to the base ModuleItemConfiguration class instead of failing to
        // parse.
        assertEquals(ModuleItemConfiguration::class.java, Moshi.Builder().add(ModuleConfigurationAdapterFactory()).build()
            .adapter(ModuleItemConfiguration::class.java).fromJson("{\"moduleId\": \"VLModuleUnknown\"}")!!.javaClass)
        assertFalse(tabs[1].modules!![0].isDisabled)
    }

    @Test
    fun tabsWithoutTitleOrIconGetTheDefaultsOfTheirType() {
        // Only the type and the id (the seventh argument) are set and every other field is null,
        // so applyDefaults has to fill in title and icon while keeping the id.
        val bare = TabbarItemConfiguration("kiosk", null, null, null, null, null, 9, null, null)
        val filled = DefaultTabBarUtil(ContextHolder.getInstance().appResources, bare).applyDefaults()
        assertEquals("Kiosk", filled.tabbarTitle)
        assertEquals("ic_tabbar_kiosk", filled.tabbarIcon)
        assertEquals(9, filled.tabbarId)
        assertEquals("Support", DefaultTabBarUtil(ContextHolder.getInstance().appResources, tabs[7]).applyDefaults().tabbarTitle)
    }

    @Test(expected = InvalidConfigurationException::class)
    fun anUnknownTabTypeIsAConfigurationError() {
        (RuntimeEnvironment.getApplication() as ApplicationFunke).tabBarItemFactory.create("podcasts")
    }

    @Test
    fun configuredSizesAreDpWithOrWithoutUnit() {
        val display = TransformationUnitDisplay()
        // A bare number and the same number with a dp suffix must give equal pixels; null gives 0,
        // and a non-numeric value throws NumberFormatException rather than falling back to a
        // default.
        assertEquals(display.toPixels("16"), display.toPixels("16dp"))
        assertEquals(0, display.toPixels(null))
        assertTrue(runCatching { display.toPixels("wide") }.exceptionOrNull() is NumberFormatException)
    }
}
