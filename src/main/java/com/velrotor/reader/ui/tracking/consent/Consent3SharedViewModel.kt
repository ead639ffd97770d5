package com.velrotor.reader.ui.tracking.consent

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The consent dialog's events, shared with the screen that shows it.
 */
class Consent3SharedViewModel : ViewModel() {
    sealed class ViewModelEvents {
        class FinishedFlow(val allowTracking: Boolean?) : ViewModelEvents()
    }

    private val events = PublishSubject.create<ViewModelEvents>()

    val eventStream: Observable<ViewModelEvents> = events.hide()

    fun finish(allowTracking: Boolean?) {
        events.onNext(ViewModelEvents.FinishedFlow(allowTracking))
    }
}
