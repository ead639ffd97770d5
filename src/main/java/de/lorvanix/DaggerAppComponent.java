package de.lorvanix;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.Cache;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.HttpAuthenticateApi;
import com.velrotor.reader.base.modules.TabbarItem;
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.modules.VLModule;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;
import com.velrotor.reader.base.modules.factory.VLModuleFactory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.onboarding.local.OnboardingActivity;
import com.velrotor.reader.ui.LoginBuyTabbarItem;

import app.webmodule.WebViewModule;
import context.AppContextModule;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.Preconditions;
import com.velrotor.reader.base.database.DatabaseHelper;
import dk.velrotor.archive.ArchiveModule;
import dk.velrotor.archive_teaser.ArchiveTeaserModule;
import dk.velrotor.archive_teaser.ArchiveTeaserRepository;
import dk.velrotor.dfp.DFPModule;
import dk.velrotor.my_downloads.MyDownloadsFragment;
import dk.velrotor.my_downloads.MyDownloadsTabbarItem;
import dk.velrotor.news_modules.ui.settings.SettingsTabbarItem;
import dk.velrotor.newest_issue.NewestIssueModule;
import dk.velrotor.publication.PublicationModule;
import dk.velrotor.search.SearchModule;
import dk.velrotor.news_modules.ModulesTabbarItem;
import dk.velrotor.section.SectionModule;
import dk.velrotor.news_modules.MoreTabbarItem;
import dk.velrotor.news_modules.NewsModuleContainer;
import dk.velrotor.news_modules.NewsTabbarFragment;
import dk.velrotor.youtube.kiosk.YoutubeModule;

/**
 * The app component, written in the form Dagger generates: one instance of each app-wide object,
 * built when the component is built, and the injectors and entry points that hand them out.
 */
public final class DaggerAppComponent extends EntryPointBase {
    private final AppResources appResources;
    private final ContextHolder contextHolder;
    private final AuthenticateManager authenticateManager;
    private final TabBarItemFactory tabBarItemFactory = new TabBarItemFactory();
    private final VLModuleFactory vlModuleFactory = new VLModuleFactory();
    private final KioskRepository kioskRepository;
    private final Navigator navigator;
    private final Cache cache;
    private final ContentApi contentApi;
    private OpenCatalogHelper openCatalogHelper;

    private DaggerAppComponent(AppContextModule contextModule) {
        appResources = new AppResources(contextModule.provideApplication());
        contextHolder = new ContextHolder(contextModule.provideApplication(), appResources);
        cache = new Cache(contextModule.provideApplication());
        authenticateManager = new AuthenticateManager(new HttpAuthenticateApi(appResources));
        navigator = new Navigator(contextModule.provideApplication());
        contentApi = new ContentApi(appResources);
        kioskRepository = new KioskRepository(contentApi);
        tabBarItemFactory.register("kiosk", () -> (TabbarItem) new ModulesTabbarItem());
        tabBarItemFactory.register("youtube", () -> (TabbarItem) new ModulesTabbarItem());
        tabBarItemFactory.register("more", () -> (TabbarItem) new MoreTabbarItem());
        tabBarItemFactory.register("livefeed", () -> (TabbarItem) new NewsModuleContainer());
        tabBarItemFactory.register("downloads", () -> (TabbarItem) new MyDownloadsTabbarItem());
        tabBarItemFactory.register("loginbuy", () -> (TabbarItem) new LoginBuyTabbarItem());
        tabBarItemFactory.register("settings", () -> (TabbarItem) new SettingsTabbarItem());
        vlModuleFactory.register("VLModuleYoutube", () -> (VLModule) new YoutubeModule());
        vlModuleFactory.register("VLModuleSection", () -> (VLModule) new SectionModule(kioskRepository, openCatalogHelper()));
        vlModuleFactory.register("VLModuleDFP", () -> (VLModule) new DFPModule(contextModule.provideApplication()));
        vlModuleFactory.register("VLModuleNewestIssue", () -> (VLModule) new NewestIssueModule(kioskRepository, openCatalogHelper(), DatabaseHelper.getDatabaseHelper()));
        vlModuleFactory.register("VLModulePublication", () -> (VLModule) new PublicationModule(kioskRepository, openCatalogHelper()));
        vlModuleFactory.register("VLModuleArchive", () -> (VLModule) new ArchiveModule(kioskRepository, openCatalogHelper()));
        vlModuleFactory.register("VLModuleSearch", () -> (VLModule) new SearchModule(appResources, contentApi, openCatalogHelper()));
        vlModuleFactory.register("VLModuleArchiveTeaser", () -> (VLModule) new ArchiveTeaserModule(new ArchiveTeaserRepository(contentApi), openCatalogHelper()));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private AppContextModule contextModule;

        private Builder() {
        }

        public Builder contextModule(AppContextModule contextModule) {
            this.contextModule = Preconditions.checkNotNull(contextModule);
            return this;
        }

        public DaggerAppComponent build() {
            Preconditions.checkBuilderRequirement(contextModule, AppContextModule.class);
            return new DaggerAppComponent(contextModule);
        }
    }

    @Override
    public void inject(ApplicationFunke instance) {
        instance.authenticateManager = authenticateManager;
        instance.contextHolder = contextHolder;
        ApplicationFunkeFieldInjector.setResources(instance, appResources);
        ApplicationFunkeFieldInjector.setTabBarItemFactory(instance, tabBarItemFactory);
        ApplicationFunkeFieldInjector.setModuleFactory(instance, vlModuleFactory);
        ApplicationFunkeFieldInjector.setSupportTabbar(instance, new SupportTabbarItemProvider(appResources));
        ApplicationFunkeFieldInjector.setSollazoWebViewModule(instance, WebViewModule::new);
    }

    @Override
    public TabBarItemFactory tabBarItemFactory() {
        return tabBarItemFactory;
    }

    @Override
    public VLModuleFactory vlModuleFactory() {
        return vlModuleFactory;
    }

    @Override
    public KioskRepository kioskRepository() {
        return kioskRepository;
    }

    @Override
    public Navigator navigator() {
        return navigator;
    }

    @Override
    public synchronized OpenCatalogHelper openCatalogHelper() {
        if (openCatalogHelper == null) {
            openCatalogHelper = new OpenCatalogHelper(appResources, navigator, AppPrefs.getInstance(), contentApi, authenticateManager);
        }
        return openCatalogHelper;
    }

    @Override
    public Cache getCache() {
        return cache;
    }

    @Override
    public Object fragmentComponent() {
        return new FragmentCImpl();
    }

    @Override
    public Object activityComponent() {
        return new ActivityCImpl();
    }

    private final class ActivityCImpl extends ActivityInjectorBase {
        @Override
        public void injectOnboardingActivity(OnboardingActivity activity) {
            activity.navigator = navigator;
            activity.setAppResources(appResources);
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            throw new UnsupportedOperationException("No Hilt fragments");
        }
    }

    private final class FragmentCImpl extends FragmentInjectorBase {
        @Override
        public void injectMyDownloadsFragment(MyDownloadsFragment fragment) {
            fragment.databaseHelper = DatabaseHelper.getDatabaseHelper();
            fragment.authenticateManager = authenticateManager;
            fragment.openCatalogHelper = openCatalogHelper();
            fragment.kioskRepository = kioskRepository;
        }

        @Override
        public void injectNewsTabbarFragment(NewsTabbarFragment fragment) {
            fragment.appResources = appResources;
            fragment.authenticateManager = authenticateManager;
            fragment.tabbarItemFactory = tabBarItemFactory;
        }
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        throw new UnsupportedOperationException("No Hilt activities");
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        throw new UnsupportedOperationException("No Hilt services");
    }
}
