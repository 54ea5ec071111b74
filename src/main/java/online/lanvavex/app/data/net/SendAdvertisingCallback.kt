/*
 * Bridges a callback with a Unit payload into an RxJava Single, wrapping each outcome in a Result.
 */
package online.lanvavex.app.data.net

import io.reactivex.SingleEmitter

internal class SendAdvertisingCallback(private val emitter: SingleEmitter<BackendServiceKt.Result<Unit>>) : RestApi.ResponseCallback<Unit> {


    override fun onSuccess(responseData: Unit) {
        emitter.onSuccess(BackendServiceKt.Result.Success(responseData))

    }

    /**
     * Failures are emitted as Result.Error values, never through onError.
     */
    override fun onDataNotAvailable(code: Int, message: String?) {
        emitter.onSuccess(BackendServiceKt.Result.Error(code, message))

    }
}
