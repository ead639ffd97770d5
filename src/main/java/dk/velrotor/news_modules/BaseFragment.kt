package dk.velrotor.news_modules

typealias BaseFragment = com.velrotor.reader.base.BaseFragment
