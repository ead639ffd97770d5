/*
 * Joins every activity injector interface used by the reader screens, plus the activity graph, the
 * screen entry for activities, Hilt's fragment component builder entry point, the component marker
 * and the news activity injector, into one abstract type. The type declares nothing of its own. A
 * single object of a concrete subclass can therefore be cast to whichever of these interfaces a
 * caller asks for.
 */
package de.lorvanix;

import com.velrotor.reader.DebugSettingsActivity_GeneratedInjector;
import com.velrotor.reader.DynamicActivity_GeneratedInjector;
import com.velrotor.reader.ImageGalleryActivity_GeneratedInjector;
import com.velrotor.reader.SplashScreenActivity_GeneratedInjector;
import com.velrotor.reader.SpreadActivity_GeneratedInjector;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity_GeneratedInjector;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity_GeneratedInjector;
import com.velrotor.reader.base.BaseKtActivity_GeneratedInjector;
import com.velrotor.reader.onboarding.local.OnboardingActivity_GeneratedInjector;
import com.velrotor.reader.onboarding.url.OnboardingUrl_GeneratedInjector;
import com.velrotor.reader.ui.ArticlesActivity_GeneratedInjector;
import com.velrotor.reader.ui.LoginBuyActivity_GeneratedInjector;
import com.velrotor.reader.ui.PagesOverviewActivity_GeneratedInjector;
import com.velrotor.reader.ui.SectionsOverviewActivity_GeneratedInjector;
import com.velrotor.reader.ui.WebActivity_GeneratedInjector;

import components.ActivityGraph;

import dk.velrotor.news_modules.NewsActivityInjector;

import entries.ScreenEntries;

import generated.ComponentMarker;

/**
 * Abstract with an empty body, so any abstract methods the interfaces declare are left to a
 * concrete subclass. Adding a new activity means adding its injector interface to this list, or
 * the cast to it fails with ClassCastException.
 */
public abstract class ActivityInjectorBase implements
        DebugSettingsActivity_GeneratedInjector,
        DynamicActivity_GeneratedInjector,
        ImageGalleryActivity_GeneratedInjector,
        SplashScreenActivity_GeneratedInjector,
        SpreadActivity_GeneratedInjector,
        PodcastOverviewActivity_GeneratedInjector,
        AudioQueueActivity_GeneratedInjector,
        BaseKtActivity_GeneratedInjector,
        OnboardingActivity_GeneratedInjector,
        OnboardingUrl_GeneratedInjector,
        ArticlesActivity_GeneratedInjector,
        LoginBuyActivity_GeneratedInjector,
        PagesOverviewActivity_GeneratedInjector,
        SectionsOverviewActivity_GeneratedInjector,
        WebActivity_GeneratedInjector,
        ActivityGraph,
        ScreenEntries.ActivityEntry,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        ComponentMarker,
        NewsActivityInjector {
}
