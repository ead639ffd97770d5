/*
 * Forwards lifecycle events into an Rx subject for RxLifecycle bindings, routes VIEW intents to
 * the deep-link parser, and hands out app-wide objects looked up through the entry point. Deep
 * links are handled in onPostCreate on a fresh start and again on each onNewIntent. Tab parameters
 * collect in a map that setTabParameters fills and clearDeepLinkParameters empties. openSection
 * and openKioskContainer both end in openTabWithParams, which does nothing unless a subclass
 * overrides it.
 */
package com.velrotor.reader.base

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.entrypoint.EntryPointLookup
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.audio.AudioPlayer
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.utils.extensions.applyWindowSettings
import com.velrotor.reader.mvvm.core.DialogHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.parsers.handleDeepLinking
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.network.repository.KioskRepository
import entrypoints.AppEntryPoints
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The reader's screens: their app-wide objects, the parameters of the last deep link, and Rx
 * streams that end with the screen.
 */
abstract class BaseKtActivity : BaseActivity(), LifecycleProvider<Lifecycle.Event> {
    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a binding made
     * mid-lifecycle still sees the current state.
     */
    private val lifecycleEvents = BehaviorSubject.create<Lifecycle.Event>()
    private val parameters = HashMap<String, String>()

    /**
     * Exposes the live map rather than a copy, so later setTabParameters or clear calls show
     * through.
     */
    val deepLinkParameters: Map<String, String>
        get() = parameters

    init {
        // Registered in the constructor so the subject sees every event from ON_CREATE onward.
        lifecycle.addObserver(LifecycleEventObserver { _, event -> lifecycleEvents.onNext(event) })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A saved state means the screen was recreated; skipping the deep link then keeps it from
        // opening twice.
        if (savedInstanceState == null) {
            handleDeepLink(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    /** A deep link (the VIEW intent the manifest declares) opens what it names, once the screen is built. */
    private fun handleDeepLink(intent: Intent?) {
        if (intent?.action == Intent.ACTION_VIEW) {
            handleDeepLinking(intent, this, getAppResources(), getKioskRepository(), getNavigator(), UserPreferences.getInstance())
        }
    }

    /**
     * Opens a deep link's issue among the offered ones: the one with the catalog number, else the
     * first; false when there is none.
     */
    suspend fun openProvisional(
        items: List<ProvisionalItem>, date: String, catalogId: Int, article: String?, page: Int, source: PublicationTrackingSource
    ): Boolean {
        // A catalogId of -1 accepts any item, so the first one offered opens. Example: with
        // catalogs 5 and 7 offered, id 7 opens 7, -1 opens 5, and 9 returns false.
        val item = items.firstOrNull { catalogId == -1 || it.catalog == catalogId } ?: return false
        getOpenCatalogHelper().openProvisionalOrDownload(source, item, getDialogHelper(), page, article)
        return true
    }

    /**
     * Each call looks the entry point up again; nothing is cached here.
     */
    open fun getNavigator(): Navigator = EntryPointLookup.getEntryPoint(this, AppEntryPoints.Entry::class.java).navigator()

    open fun getKioskRepository(): KioskRepository =
        EntryPointLookup.getEntryPoint(this, AppEntryPoints.Entry::class.java).kioskRepository()

    fun getOpenCatalogHelper(): OpenCatalogHelper =
        EntryPointLookup.getEntryPoint(this, AppEntryPoints.Entry::class.java).openCatalogHelper()

    /**
     * Returns null once the screen is finishing, so callers must cope with having no dialogs.
     */
    fun getDialogHelper(): DialogHelper? = if (isFinishing) null else DialogHelper(this)

    /**
     * All three audio getters return the same AudioPlayer object.
     */
    fun getAudioPlayerHelper(): AudioPlayer = AudioPlayer

    fun getAudioLibrary(): AudioPlayer = AudioPlayer

    fun getAudioPlayerManager(): AudioPlayer = AudioPlayer

    /** Shows the system bars, which the full-screen readers hide. */
    fun prepareWindow() = applyWindowSettings(this)

    /** Brings the screen up to date when it is created and when it comes back; screens with changing state override it. */
    open fun refreshState() {}

    /**
     * Reads a field of the Application instance, so it needs that instance set in
     * Application.onCreate.
     */
    fun getAuthenticateManager(): AuthenticateManager = com.velrotor.reader.Application.getInstance().authenticateManager

    fun <T : ViewModel> getViewModel(modelClass: Class<T>): T = ViewModelProvider(this).get(modelClass)

    open fun openTabWithParams(type: String, parameters: Map<String, String>) {}

    fun setTabParameters(parameters: Map<String, String>) {
        this.parameters.putAll(parameters)
    }

    fun clearDeepLinkParameters() {
        parameters.clear()
    }

    fun openSection(type: String, parameters: Map<String, String>) {
        openTabWithParams(type, parameters)
    }

    fun openKioskContainer(parameters: Map<String, String>) {
        openTabWithParams("kiosk", parameters)
    }

    override fun lifecycle(): Observable<Lifecycle.Event> = lifecycleEvents.hide()

    override fun <T> bindUntilEvent(event: Lifecycle.Event): LifecycleTransformer<T> =
        RxLifecycle.bindUntilEvent(lifecycleEvents, event)

    /**
     * Each event maps to the event that ends a binding made after it. Subscribing after onResume
     * ends at onPause, after onPause at onStop, and after onStop at onDestroy.
     */
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> =
        RxLifecycle.bind(lifecycleEvents) { event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> Lifecycle.Event.ON_DESTROY
                Lifecycle.Event.ON_START -> Lifecycle.Event.ON_STOP
                Lifecycle.Event.ON_RESUME -> Lifecycle.Event.ON_PAUSE
                Lifecycle.Event.ON_PAUSE -> Lifecycle.Event.ON_STOP
                else -> Lifecycle.Event.ON_DESTROY
            }
        }

    companion object {
        /** Whether the screen in front is one of the tab bar's. */
        var activityFlag = true
            private set

        /**
         * JvmStatic gives Java callers a static setter, because the property's own setter is
         * private.
         */
        @JvmStatic
        fun setActivityFlag(value: Boolean) {
            activityFlag = value
        }
    }
}
