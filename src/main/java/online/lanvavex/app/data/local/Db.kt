/*
 * Wraps a lazily built Noodle store with fire-and-forget writes and with reads that never emit
 * errors. Failures are logged, except NullPointerException, which both paths treat as an absent
 * value.
 */
package online.lanvavex.app.data.local

import com.noodle.Noodle
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.EOFException
import java.io.File
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper

object Db {
    /**
     * If construction throws EOFException, the data file is deleted and the store is rebuilt
     * empty, losing every saved value. Any other exception, or a second EOFException, propagates.
     */
    private val noodle: Noodle by lazy {
        try {
            buildNoodle()
        } catch (e: EOFException) {
            KotlinUtils.logException(e)

            File(
                LanvaVexApplication.instance.filesDir.absolutePath +
                        File.separator + "data.noodle"
            ).delete()

            buildNoodle()
        }
    }

    private fun buildNoodle(): Noodle {
        return Noodle.with(LanvaVexApplication.instance).build()
    }

    /**
     * Subscribes at once; the caller gets only a Disposable, with no completion or error signal.
     */
    fun <T> write(key: String, value: T): Disposable {
        return noodle.put(key, value)
            .toRxObservable()
            .map { }
            .onErrorReturn { err ->
                if (err !is NullPointerException) {
                    KotlinUtils.logException(WriteException(key, err))
                }
            }
            .subscribe()
    }

    /**
     * Errors become NullableWrapper(null), so a missing key and a failed read look the same to
     * subscribers.
     */
    fun <T> readNullable(key: String, klass: Class<T>): Observable<NullableWrapper<T>> {
        return noodle.get(key, klass)
            .toRxObservable()
            .map { NullableWrapper<T>(it) }
            .onErrorReturn { err ->
                if (err !is NullPointerException) {
                    KotlinUtils.logException(ReadException(key, err))
                }
                NullableWrapper(null)
            }
    }

    private class WriteException(key: String, throwable: Throwable)
        : Exception("key $key", throwable)

    class ReadException(key: String, throwable: Throwable)
        : Exception("key $key", throwable)
}
