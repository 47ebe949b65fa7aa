/*
 * An event bus built on a serialized PublishSubject. Subscribers receive only events posted after
 * they subscribe, filtered by class. defaultBus is the shared instance, and the two small classes
 * are the core events posted on it.
 */
package galretor.core.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus {
    /**
     * toSerialized makes concurrent posts from several threads reach subscribers one at a time.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()
    fun post(event: Any) = subject.onNext(event)
    fun <T> toObservable(type: Class<T>): Observable<T> = subject.ofType(type)

    companion object {
        val defaultBus = RxBus()
    }
}

class NetworkChangeEvent(val connected: Boolean)

class SessionChangeEvent
