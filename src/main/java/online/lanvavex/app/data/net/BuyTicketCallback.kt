/*
 * Bridges a BuyTicketResponse callback into an RxJava Single, wrapping each outcome in a Result.
 */
package online.lanvavex.app.data.net

import io.reactivex.SingleEmitter
import online.lanvavex.app.DataModels.BuyTicketResponse

internal class BuyTicketCallback(private val emitter: SingleEmitter<BackendServiceKt.Result<BuyTicketResponse>>) : RestApi.ResponseCallback<BuyTicketResponse> {


    override fun onSuccess(buyTicketResponse: BuyTicketResponse) {
        emitter.onSuccess(BackendServiceKt.Result.Success(buyTicketResponse))
    }


    /**
     * Failures also go through onSuccess, so subscribers must check for Result.Error; this class
     * never signals onError.
     */
    override fun onDataNotAvailable(code: Int, message: String?) {
        emitter.onSuccess(BackendServiceKt.Result.Error(code, message))

    }

}
