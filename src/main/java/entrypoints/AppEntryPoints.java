/*
 * Declares, inside a holder that cannot be instantiated, the interface through which code reaches
 * app-wide objects such as the module factories and the kiosk repository.
 */
package entrypoints;

import com.velrotor.reader.base.Cache;
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;
import com.velrotor.reader.base.modules.factory.VLModuleFactory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;

public final class AppEntryPoints {
    private AppEntryPoints() {}

    /**
     * The app-wide objects that screens look up through EntryPointLookup.
     */
    public interface Entry {
        TabBarItemFactory tabBarItemFactory();

        VLModuleFactory vlModuleFactory();

        KioskRepository kioskRepository();

        Navigator navigator();

        Cache getCache();

        OpenCatalogHelper openCatalogHelper();

        /**
         * Both components come back as Object, and callers cast them to the type they need.
         */
        Object fragmentComponent();

        Object activityComponent();
    }
}
