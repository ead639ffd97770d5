/*
 * Reads the app language from a string resource, asks the split-install manager to install that
 * language, and builds a context whose configuration uses it. wrapContext runs the install request
 * first and then creates the localized context. createLocalizedContext also replaces the
 * process-wide default locale, which changes what every later Locale.getDefault call returns.
 */
package com.velrotor.reader

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import splitinstall.SplitInstallManager
import splitinstall.SplitInstallManagerFactory
import splitinstall.SplitInstallRequest
import java.util.Locale

class LocaleManager {
    companion object {

        fun applyLocale(resources: Resources, splitInstallManager: SplitInstallManager) {
            val lang: String = resolveLanguage(resources)
            val request: SplitInstallRequest = SplitInstallRequest.newBuilder().addLanguage(
                Locale.forLanguageTag(
                    lang
                )
            ).build()
            splitInstallManager.startInstall(request)
        }

        /**
         * Norwegian ("no") is given as its tag "nb". An empty resource falls back to "en".
         */
        fun resolveLanguage(resources: Resources) : String {
            var lang = resources.getString(com.velrotor.reader.base.R.string.languages)
            // Every "no" substring is replaced, so the value "no" becomes "nb".
            if (lang.contains("no")) {
                lang = lang.replace("no", "nb")
            }
            return if (lang.isEmpty()) "en" else lang
        }

        fun wrapContext(context: Context): Context{
            val manager = SplitInstallManagerFactory.create(context)
            applyLocale(context.resources, manager)
            return createLocalizedContext(context.resources, context)
        }

        fun createLocalizedContext(resources: Resources, context: Context) : Context {
            val lang: String = resolveLanguage(resources)

            // Locale(lang) takes the whole string as a language code, while applyLocale parses the
            // same string as a language tag with forLanguageTag.
            val locale: Locale = Locale(lang)
            Locale.setDefault(locale)

            // Works on a copy, so only the locale differs and the passed resources' configuration
            // is left unchanged.
            val config: Configuration = Configuration(resources.configuration)
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        }
    }
}
