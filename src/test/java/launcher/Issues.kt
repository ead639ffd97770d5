package launcher

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import app.entrypoint.EntryPointLookup
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.mvvm.core.DialogHelper
import entrypoints.AppEntryPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Runs the main thread's tasks until find gives a value. */
fun <T> waitFor(find: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        find()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "not there in time" }
        Thread.sleep(20)
    }
}

/**
 * Issues opened as the modules open them: through the app's OpenCatalogHelper off the main thread,
 * on a Wi-Fi connection.
 */
object Issues {
    val entry: AppEntryPoints.Entry
        get() = EntryPointLookup.getEntryPoint(RuntimeEnvironment.getApplication(), AppEntryPoints.Entry::class.java)

    fun online(type: Int = ConnectivityManager.TYPE_WIFI) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    /** Starts opening an issue (downloading it when it is not stored) off the main thread. */
    fun openAsync(customer: String, catalog: Int, page: Int = 0, dialogHelper: DialogHelper? = null, article: String? = null, network: Int = ConnectivityManager.TYPE_WIFI): Job {
        Content.serve()
        online(network)
        return CoroutineScope(Dispatchers.IO).launch {
            entry.openCatalogHelper().openCustomerCatalogOrDownload(customer, catalog, dialogHelper, page, article, publicationTrackingSource = PublicationTrackingSource.Other)
        }
    }

    /** Opens an issue, or one of its articles, and gives the screen it started, if any. */
    fun open(customer: String, catalog: Int, page: Int = 0, article: String? = null, network: Int = ConnectivityManager.TYPE_WIFI): Intent? {
        val opening = openAsync(customer, catalog, page, article = article, network = network)
        waitFor { opening.takeIf { it.isCompleted } }
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /** Stores an issue with access granted and gives the viewer's intent for it. */
    fun store(customer: String, catalog: Int, page: Int = 0, article: String? = null, network: Int = ConnectivityManager.TYPE_WIFI): Intent {
        Content.grant(customer, catalog)
        return open(customer, catalog, page, article, network)!!
    }
}
