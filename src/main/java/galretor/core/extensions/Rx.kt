/*
 * Rx helpers for Observable chains. with drives a StatefulLayout and finishes a refresh layout,
 * withLoading shows a modal progress dialog for the life of a subscription, and toastOnError shows
 * each error. subscribeNext subscribes with an error handler that prints the stack trace.
 * onRXEvent delivers bus events of one type on the main thread until the lifecycle disposes them.
 */
package galretor.core.extensions

import android.app.ProgressDialog
import androidx.fragment.app.FragmentActivity
import com.gturedi.views.StatefulLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle3.LifecycleProvider
import galretor.core.bus.RxBus
import galretor.core.widget.SimpleToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The error view's retry calls the retry passed in. doOnTerminate runs on completion or error but
 * not on disposal, so a disposed chain leaves the refresh indicators running.
 */
fun <T> Observable<T>.with(state: StatefulLayout?, refresh: SmartRefreshLayout? = null, showLoading: Boolean = true, retry: () -> Unit): Observable<T> =
    doOnSubscribe { if (showLoading) state?.showLoading() }
        .doOnNext { state?.showContent() }
        .doOnError { state?.showError(it.message) { retry() } }
        .doOnTerminate { refresh?.run { finishRefresh(); finishLoadMore() } }

@Suppress("DEPRECATION")
fun <T> Observable<T>.withLoading(activity: FragmentActivity): Observable<T> {
    var dialog: ProgressDialog? = null
    // The dialog cannot be cancelled. doFinally also runs on disposal, so the dialog closes when
    // the lifecycle ends the chain.
    return doOnSubscribe { dialog = ProgressDialog.show(activity, null, "加载中…", true, false) }
        .doFinally { dialog?.dismiss() }
}

/**
 * Uses toString when the error has no message.
 */
fun <T> Observable<T>.toastOnError(): Observable<T> = doOnError { SimpleToast.show(it.message ?: it.toString()) }

/**
 * Errors are printed to stderr instead of reaching the global RxJava handler.
 */
fun <T> Observable<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribe({ onNext(it) }, { it.printStackTrace(System.err) })

fun <T> LifecycleProvider<*>.onRXEvent(type: Class<T>, action: (T) -> Unit) {
    RxBus.defaultBus.toObservable(type).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribeNext(action)
}
