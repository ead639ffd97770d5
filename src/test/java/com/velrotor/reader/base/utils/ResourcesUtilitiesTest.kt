/*
 * Checks hex formatting of colour ints and the string fallback for a resource id that does not
 * exist.
 */
package com.velrotor.reader.base.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesUtilitiesTest {
    @Test
    fun coloursKeepTheirSixRgbDigitsWhateverTheirAlpha() {
        // The alpha byte is dropped and leading zeros are kept: 0x00036699 gives #036699, not
        // #36699.
        assertEquals("#336699", ResourcesUtilities.toHexColor(0xFF336699.toInt()))
        assertEquals("#336699", ResourcesUtilities.toHexColor(0x05336699))
        assertEquals("#036699", ResourcesUtilities.toHexColor(0x00036699))
    }

    @Test
    fun aMissingStringGivesTheAppsDefault() {
        // An id with no matching resource returns the app's default string instead of throwing.
        assertEquals("E-Paper", ResourcesUtilities.getStringOrDefault(0x7f7fffff))
    }
}
