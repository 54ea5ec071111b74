/*
 * Bridges an AvailableRates callback into an RxJava Single, wrapping each outcome in a Result.
 */
package online.lanvavex.app.data.net

import io.reactivex.SingleEmitter
import online.lanvavex.app.DataModels.AvailableRates

internal class RatesByCarCallback(private val emitter: SingleEmitter<BackendServiceKt.Result<AvailableRates>>) : RestApi.ResponseCallback<AvailableRates> {


    override fun onSuccess(responseData: AvailableRates) {
        emitter.onSuccess(BackendServiceKt.Result.Success(responseData))

    }

    /**
     * Errors are emitted as Result.Error through onSuccess, so the Single never fails and callers
     * must inspect the Result.
     */
    override fun onDataNotAvailable(code: Int, message: String?) {
        emitter.onSuccess(BackendServiceKt.Result.Error(code, message))

    }

}
