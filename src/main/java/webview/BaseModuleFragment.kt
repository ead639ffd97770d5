package webview

typealias BaseModuleFragment = dk.velrotor.news_modules.BaseModuleFragment
