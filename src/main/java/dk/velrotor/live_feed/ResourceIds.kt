package dk.velrotor.live_feed

import de.berlinermorgenpost.android.R

object LayoutRes {
    val activity_live_feed_detail = R.layout.activity_live_feed_detail
}

object IdRes {
    val toolbar_actionbar = R.id.toolbar_actionbar
    val zoom_out = R.id.zoom_out
    val share = R.id.share
    val zoom_in = R.id.zoom_in
    val rss_pager = R.id.rss_pager
}

object DrawableRes {
    val navigation_icon = R.drawable.ic_navigation_back
}

object DimenRes {
    val pager_page_margin = R.dimen.pager_page_margin
    val pager_padding = R.dimen.pager_padding
}

object FeatureFlags {
    val shareEnabled = R.bool.live_feed_share_enabled
    val liveFeedShouldValidate = R.bool.live_feed_should_validate
    val pageMarginEnabled = R.bool.live_feed_page_margin_enabled
    val pagePaddingEnabled = R.bool.live_feed_page_padding_enabled
    val rotationEnabled = R.bool.allow_rotation
}
