/*
 * Bridges a RentByQrResponse callback into an RxJava Single, wrapping each outcome in a Result.
 */
package online.lanvavex.app.data.net

import io.reactivex.SingleEmitter
import online.lanvavex.app.DataModels.RentByQrResponse

internal class RentByQrCallback(private val emitter: SingleEmitter<BackendServiceKt.Result<RentByQrResponse>>)
    : RestApi.ResponseCallback<RentByQrResponse> {


    override fun onSuccess(responseData: RentByQrResponse) {
        emitter.onSuccess(BackendServiceKt.Result.Success(responseData))

    }

    /**
     * Server errors arrive as a Result.Error success value; subscribers must branch on the Result
     * rather than on onError.
     */
    override fun onDataNotAvailable(code: Int, message: String?) {
        emitter.onSuccess(BackendServiceKt.Result.Error(code, message))

    }

}
