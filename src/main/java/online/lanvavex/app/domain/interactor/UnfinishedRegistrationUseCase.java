/*
 * Sends a partly filled client record to the backend once its contact data looks usable. execute()
 * runs the phone validator and, only if it fails, the e-mail validator. If either passes, it hands
 * the record to RestApi.registerPotentialClient. The backend's answer is only logged and never
 * reaches the caller.
 */
package online.lanvavex.app.domain.interactor;

import android.util.Log;

import kotlin.Unit;

import online.lanvavex.app.DataModels.PotentialClient;
import online.lanvavex.app.data.net.RestApi;

public class UnfinishedRegistrationUseCase {

	private RestApi mBackendService;
	private ValidateEmailFormatUseCase mValidateEmailFormatUseCase;
	private ValidatePhoneFormatUseCase mValidatePhoneFormatUseCase;

	/**
	 * Package-private, so instances are built by the factory in this package.
	 */
	UnfinishedRegistrationUseCase(RestApi backendService, ValidateEmailFormatUseCase validateEmailFormatUseCase, ValidatePhoneFormatUseCase validatePhoneFormatUseCase) {
		mBackendService = backendService;
		mValidateEmailFormatUseCase = validateEmailFormatUseCase;
		mValidatePhoneFormatUseCase = validatePhoneFormatUseCase;
	}

	public void execute(PotentialClient potentialClient) {
		// The e-mail is checked only when the phone number does not pass.
		if (mValidatePhoneFormatUseCase.validate(potentialClient.mPhoneNumber) || mValidateEmailFormatUseCase.verify(potentialClient.mEmail)) {
			// If both checks fail, no request is sent and nothing is logged. Neither callback
			// passes its outcome on, because execute() returns nothing.
			mBackendService.registerPotentialClient(potentialClient, new RestApi.ResponseCallback<Unit>() {
				@Override
				public void onSuccess(Unit object) {
					Log.d("lanvavex", UnfinishedRegistrationUseCase.this.getClass().getSimpleName() + " Successful register potential client");
				}

				@Override
				public void onDataNotAvailable(int errorCode, String error_message) {
					Log.d("lanvavex", UnfinishedRegistrationUseCase.this.getClass().getSimpleName() + " Failed to register potential client");
				}
			});
		}
	}
}
