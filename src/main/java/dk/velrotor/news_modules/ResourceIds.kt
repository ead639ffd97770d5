package dk.velrotor.news_modules

object NewsModulesLayouts {
    val newsModules = R.layout.fragment_news_modules
    val fragment_newstabbar = R.layout.fragment_newstabbar
}

object ViewIds {
    val progressBar = R.id.progressBar
    val recyclerView = R.id.recyclerView
    val swipeRefreshLayout = R.id.swipeRefreshLayout
    val tabbar_recylerview = R.id.tabbar_recylerview
    val toolbar = R.id.toolbar
}

object SettingsStringIds {
    val OK = R.string.ok
    val CANCEL = R.string.cancel
    val title = R.string.tabbar_more
}

object ThemeResources {
    val AlertDialog = R.style.AccessDialogTheme
}
