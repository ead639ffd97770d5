package dk.velrotor.news_modules

object NewsModulesLayouts {
    val newsModules = R.layout.fragment_news_modules
    val fragment_newstabbar = R.layout.fragment_newstabbar
}

object LayoutIds {
    val fragment_version = R.layout.fragment_version
}

object ViewIds {
    val progressBar = R.id.progressBar
    val recyclerView = R.id.recyclerView
    val swipeRefreshLayout = R.id.swipeRefreshLayout
    val tabbar_recylerview = R.id.tabbar_recylerview
    val toolbar = R.id.toolbar
    val internal_overlay = R.id.internal_overlay
    val internal_app_info = R.id.internal_app_info
    val app_id = R.id.app_id
    val version = R.id.version
    val device_id = R.id.device_id
    val content = R.id.content
    val webview = R.id.webview
    val button = R.id.button
    val toolbar_actionbar = R.id.toolbar_actionbar
}

object SettingsStringIds {
    val OK = R.string.ok
    val CANCEL = R.string.cancel
    val title = R.string.tabbar_more
    val version_format = R.string.version_format
    val default_configuration = R.string.default_configuration
    val url_authenticate = R.string.url_authenticate
    val support_email = R.string.support_email_address
    val app_name = R.string.app_name
    val mime_type = R.string.mime_type
    val deep_link_prefix = R.string.deep_link_prefix
    val url_available = R.string.url_available
    val version_title = R.string.version_title
    val network_category_title = R.string.network_category_title
    val download_on_mobile_network_title = R.string.download_on_mobile_network_title
    val download_on_mobile_network_summary = R.string.download_on_mobile_network_summary
    val see_mobile_network_dialog_title = R.string.see_mobile_network_dialog_title
    val see_mobile_network_dialog_summary = R.string.see_mobile_network_dialog_summary
    val TRACKING = R.string.tracking_category_title
    val GOOGLE_ANALYTICS = R.string.google_analytics_title
    val GOOGLE_ANALYTICS_HELP = R.string.google_analytics_summary
    val APP = R.string.app_category_title
    val SIGN_OUT = R.string.logout
    val GOOGLE_SUBSCRIPTION = R.string.google_subscription_title
    val GOOGLE_SUBSCRITION_DETAILS = R.string.google_subscription_summary
    val OPEN_SOURCE_LICENSES = R.string.open_source_licenses_title
    val OPEN_SOURCE_LICENSES_HELP = R.string.open_source_licenses_summary
    val PRIVACY_POLICY = R.string.privacy_policy_title
    val PRIVACY_POLICY_HELP = R.string.privacy_policy_summary
    val APP_SUMMARY = R.string.app_summary_title
    val VERSION = R.string.app_summary_summary
    val CONFIRM_SIGNOUT_TEXT = R.string.confirm_sign_out
}

object BoolSettingKeys {
    val enable_archive = R.bool.enable_archive
    val enable_archive_search = R.bool.enable_archive_search
    val enable_sharing = R.bool.enable_sharing
    val enable_horizontal_page_overview = R.bool.enable_horizontal_page_overview
    val enable_bookmarks = R.bool.enable_bookmarks
    val enable_clickable_ads = R.bool.enable_clickable_ads
    val enable_auto_delete = R.bool.auto_delete_enabled
    val enable_automatic_download = R.bool.auto_download_available
    val enable_live_feed = R.bool.enable_live_feed
    val use_newsticker = R.bool.use_newsticker
    val enable_push_notifications = R.bool.show_push_setting
    val enable_rate_app = R.bool.enable_rate_app
    val disable_mobile_download_by_default = R.bool.disable_mobile_download_by_default
    val auto_download_requires_mobile_network = R.bool.auto_download_requires_mobile_network
}

object ThemeResources {
    val AlertDialog = R.style.AccessDialogTheme
    val alertDialogTheme = R.style.alert_dialog_theme
}
