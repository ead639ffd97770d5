/*
 * Adds an Observable extension that composes in the provider's lifecycle-binding transformer.
 */
package app.lifecycle

import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable

fun <T, E> Observable<T>.bindToLifecycle(provider: LifecycleProvider<E>): Observable<T> =
    this.compose(provider.bindToLifecycle())
