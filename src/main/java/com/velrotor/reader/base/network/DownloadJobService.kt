/*
 * Runs as a periodic job. onStartJob takes the kiosk repository from the app's entry point and, on
 * an IO coroutine, fetches the provisional list for the selected kiosk's titles. If the first item
 * has no catalog in the database yet, it authenticates that issue and then downloads it. The
 * companion schedules the job every six hours under one fixed id, needing an unmetered network
 * unless the mobile-download preference is on, and cancels it by that id.
 */
package com.velrotor.reader.base.network

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import androidx.preference.PreferenceManager
import app.entrypoint.EntryPointLookup
import com.velrotor.reader.Application
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.utils.UserConfig
import entrypoints.AppEntryPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * The automatic download: every few hours, on a network that the mobile-download setting allows,
 * the newest issue of the selected region is stored unless it already is.
 */
class DownloadJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val kioskRepository = EntryPointLookup.getEntryPoint(applicationContext, AppEntryPoints.Entry::class.java).kioskRepository()
        CoroutineScope(Dispatchers.IO).launch {
            // Any failure, such as first() on an empty list, is absorbed here so that jobFinished
            // below still runs.
            runCatching {
                val newest = kioskRepository.getProvisional(UserConfig.getKioskTitles(UserConfig.getSelectedKiosk())).provisionalItems.first()
                if (DatabaseHelper.getDatabaseHelper().getCatalog(newest.customer, newest.catalog) == null) {
                    Application.getInstance().authenticateManager.authenticate(newest.customer, newest.catalog, null, newest.publicationDate)
                    DownloadManager().download(newest, true, false)
                }
            }
            // false means the run is not reported for retry; the periodic schedule still
            // continues.
            jobFinished(params, false)
        }
        // true tells the system the work goes on in the coroutine until jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = true

    companion object {
        /**
         * Scheduling again under the same id replaces the existing job.
         */
        private const val JOB_ID = 4711

        fun scheduleAutoDownload(context: Context) {
            // Read only at scheduling time, so a changed setting takes effect once
            // scheduleAutoDownload runs again.
            val mobile = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("download_on_mobile_network", false)
            context.getSystemService(JobScheduler::class.java).schedule(
                JobInfo.Builder(JOB_ID, ComponentName(context, DownloadJobService::class.java))
                    .setRequiredNetworkType(if (mobile) JobInfo.NETWORK_TYPE_ANY else JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPeriodic(TimeUnit.HOURS.toMillis(6))
                    .build()
            )
        }

        fun cancelAutoDownload(context: Context) {
            context.getSystemService(JobScheduler::class.java).cancel(JOB_ID)
        }
    }
}
