/*
 * Keeps one stored value in a BehaviorRelay, loading it from Db on construction and writing every
 * change back.
 */
package online.lanvavex.app.data.local

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import online.lanvavex.app.utils.NullableWrapper

class PaperCache<T>(private val key: String, klass: Class<T>) {
    private val relay: BehaviorRelay<NullableWrapper<T>> = BehaviorRelay.create()
    val observable: Observable<NullableWrapper<T>> = relay

    var value: T?
        get() = relay.value?.value
        set(value) {
            relay.accept(NullableWrapper(value))
            Db.write(key, value)
        }

    init {
        Db.readNullable(key, klass).subscribeBy(
            onNext = {
                if (!relay.hasValue()) {
                    relay.accept(it)
                }
            }
        )
    }
}
