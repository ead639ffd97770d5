/*
 * An external tab bar item that opens a mail app with a prefilled support message. createIntent
 * reads the address and subject from the injected appResources. It formats the body with the app
 * name and version, the Android release, and the device model.
 */
package de.lorvanix

import android.content.Intent
import android.net.Uri
import android.os.Build
import com.velrotor.reader.Application
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import de.berlinermorgenpost.android.R
import javax.inject.Inject

class SupportTabbarItem : TabbarItem.External() {

    @Inject
    lateinit var appResources: AppResources

    override fun createIntent(tabbarItemConfiguration: TabbarItemConfiguration): Intent {
        val appVersion = "${Application.getApplicationName()} ${Application.getVersionName()}"
        val phoneVersion = "Android: ${Build.VERSION.RELEASE}"
        // Uppercases the first letter of the manufacturer, so "samsung" with model "SM-X" gives
        // "Samsung SM-X".
        val phoneModel = Build.MANUFACTURER[0].uppercaseChar() + Build.MANUFACTURER.substring(1) + " " + Build.MODEL

        val email = appResources.getString(R.string.support_email_address)
        val subject = appResources.getString(R.string.support_email_subject)
        val messageBody = ContextHolder.getInstance().appResources.getFormattedString(
            R.string.support_email_body, appVersion, phoneVersion, phoneModel
        )
        return Intent(Intent.ACTION_SENDTO).apply {
            // SENDTO with a bare mailto: URI narrows the targets to email apps. The recipient
            // comes from EXTRA_EMAIL, which takes an array.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, messageBody)
        }
    }

    companion object
}
