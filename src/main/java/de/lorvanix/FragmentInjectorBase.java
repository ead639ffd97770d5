/*
 * Gathers the injector interfaces of every fragment type into one abstract type with no body of
 * its own. This covers the reader's audio, login, purchase and base fragments, and the bookmarks,
 * demo, live feed, downloads, news, YouTube, feature and widget fragment injectors. It also takes
 * in FragmentGraph, the screen entry for fragments and ComponentMarker. One object of a concrete
 * subclass can then be cast to the injector of any listed fragment.
 */
package de.lorvanix;

import com.velrotor.reader.audio.universe.AudioUniverseFragment_GeneratedInjector;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment_GeneratedInjector;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment_GeneratedInjector;
import com.velrotor.reader.base.BaseFragment_GeneratedInjector;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet_GeneratedInjector;
import com.velrotor.reader.login.StandardLoginFragment_GeneratedInjector;
import com.velrotor.reader.ui.BuyFragment_GeneratedInjector;
import com.velrotor.reader.ui.SubscriptionFragment_GeneratedInjector;
import com.velrotor.reader.ui.VoucherFragment_GeneratedInjector;

import components.FragmentGraph;

import dk.velrotor.bookmarks.BookmarksFragmentInjector;
import dk.velrotor.demo.DemoFragmentInjector;
import dk.velrotor.live_feed.tabbaritem.LiveFeedFragmentInjector;
import dk.velrotor.live_feed.tabbaritem.LiveFeedTabFragmentInjector;
import dk.velrotor.my_downloads.MyDownloadsFragmentInjector;
import dk.velrotor.news_modules.NewsDetailFragmentInjector;
import dk.velrotor.news_modules.NewsFragmentInjector;
import dk.velrotor.news_modules.NewsSectionFragmentInjector;
import dk.velrotor.news_modules.ui.NewsListFragmentInjector;
import dk.velrotor.news_modules.ui.NewsPagerFragmentInjector;
import dk.velrotor.news_modules.ui.NewsTabFragmentInjector;
import dk.velrotor.news_modules.ui.NewsWebFragmentInjector;
import dk.velrotor.youtube.tabbar.YoutubeFragmentInjector;

import entries.ScreenEntries;

import feature.FeatureFragmentInjector;

import generated.ComponentMarker;

import widget.WidgetFragmentInjector;

/**
 * Any abstract methods that these interfaces declare must be implemented by a concrete subclass. A
 * fragment whose injector is missing from this list cannot be injected through this type, because
 * the cast to its injector would throw ClassCastException.
 */
public abstract class FragmentInjectorBase implements
    AudioUniverseFragment_GeneratedInjector,
    PodcastOverviewFragment_GeneratedInjector,
    AudioQueueFragment_GeneratedInjector,
    BaseFragment_GeneratedInjector,
    AudioPlayerUIBottomSheet_GeneratedInjector,
    StandardLoginFragment_GeneratedInjector,
    BuyFragment_GeneratedInjector,
    SubscriptionFragment_GeneratedInjector,
    VoucherFragment_GeneratedInjector,
    FragmentGraph,
    ScreenEntries.FragmentEntry,
    ComponentMarker,
    BookmarksFragmentInjector,
    DemoFragmentInjector,
    LiveFeedFragmentInjector,
    LiveFeedTabFragmentInjector,
    MyDownloadsFragmentInjector,
    NewsFragmentInjector,
    NewsDetailFragmentInjector,
    NewsSectionFragmentInjector,
    NewsListFragmentInjector,
    NewsPagerFragmentInjector,
    NewsTabFragmentInjector,
    NewsWebFragmentInjector,
    FeatureFragmentInjector,
    WidgetFragmentInjector,
    YoutubeFragmentInjector {
}
