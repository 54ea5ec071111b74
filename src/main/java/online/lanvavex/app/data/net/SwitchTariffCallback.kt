/*
 * Adapts a RestApi callback to a Single emitter. Both outcomes go through emitter.onSuccess,
 * wrapped as Result.Success or Result.Error with the code and message, so this callback never
 * makes the Single fail.
 */
package online.lanvavex.app.data.net

import io.reactivex.SingleEmitter
import online.lanvavex.app.DataModels.SwitchTariffResponse
import online.lanvavex.app.data.net.BackendServiceKt.Result

class SwitchTariffCallback(private val emitter: SingleEmitter<Result<SwitchTariffResponse>>): RestApi.ResponseCallback<SwitchTariffResponse>{
    override fun onSuccess(switchDataResponse: SwitchTariffResponse) {
        emitter.onSuccess(Result.Success(switchDataResponse))
    }

    override fun onDataNotAvailable(errorCode: Int, message: String?) {
        emitter.onSuccess(Result.Error(errorCode, message))
    }
}
