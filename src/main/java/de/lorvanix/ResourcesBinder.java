/*
 * Static helper that sets a SupportTabbarItem's appResources field directly.
 */
package de.lorvanix;

import com.velrotor.reader.base.AppResources;

public final class ResourcesBinder {
    public static void bindResources(SupportTabbarItem instance, AppResources appResources) {
        instance.appResources = appResources;
    }
}
