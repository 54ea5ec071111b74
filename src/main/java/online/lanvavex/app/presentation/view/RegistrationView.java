/*
 * Declares the registration screen's view contract, which the generated state class implements to
 * queue and replay calls. It also carries the form model, the input-error codes and the integer
 * codes for sign-up failures.
 */
package online.lanvavex.app.presentation.view;

import android.net.Uri;

import com.arellomobile.mvp.MvpView;
import com.google.gson.annotations.Expose;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import online.lanvavex.app.DataModels.CaptchaModel;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.AuthMode;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

public interface RegistrationView extends MvpView {
	/**
	 * Integer codes passed as errorCode to showSignUpError. The view decides how each code is
	 * shown.
	 */
	int BAD_RESPONSE = 0;
	int RESPONSE_MESSAGE_ERROR = 1;
	int EXCEPTION = 2;
	int CAN_NOT_LOGIN = 3;

	/**
	 * SOURCE retention means the marker exists only in source and has no effect at runtime. It
	 * labels showSignUpError's code parameter.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface SignUpError {}

	class RegistrationModel {
		// Personal data
		@Expose public String surname = "";
		@Expose public String name = "";
		@Expose public String patronymic = "";
		@Expose public String email = "";
		@Expose public String phoneNumber = "";
		public String password = "";
		public String passwordConfirmation = "";
		@Expose public String promoCode = "";

		// Agreement
		@Expose public boolean isOlderThan = true;
		/**
		 * Every agreement flag starts true, so a new model counts as agreed until the form clears
		 * a box.
		 */
		@Expose public boolean isHaveDriveExperience = true;
		@Expose public boolean termOfUse = true;
		@Expose public boolean contractAgreement = true;
		@Expose public boolean personalDataAgree = true;

		//Images
		public Uri passportFirstPage;
		public Uri passportRegistrationPage;
		/**
		 * The image Uris have no initial value and stay null until set.
		 */
		public Uri driveLicenseFront;
		public Uri driveLicenseBack;
		public Uri selfieDriveLicense;
		//Captcha
		public CaptchaModel captcha = null;
	}

	/**
	 * Each constant names one failed form check. The view receives a list of them through
	 * showInputErrors, and the list may hold several at once.
	 */
	enum RegistrationInputError {
		EmptySurname,
		EmptyName,
		IncorrectEmail,
		IncorrectPhoneNumber,
		IncorrectPasswordConfirmation,
		notOlderThanError,
		noDrivingExperienceError,
		EmptyPassportFirstPage,
		EmptyPassportRegistrationPage,
		EmptyDriveLicenseFront,
		EmptyDriveLicenseBack,
		EmptySelfieDriveLicense,
		IncorrectPassword,
		DisagreeTermOfUse,
		DisagreeContractAgreement,
		DisagreePersonalData,
	}

	void fillFromModel(RegistrationModel model);

	void showInputErrors(ArrayList<RegistrationInputError> inputErrors);

	void showSignUpError(@SignUpError int errorCode, String message);

	void showLoading();

	void hideLoading();

	void showAttachCardProgress();

	void showBrandingSpecificData(BrandingInfo brandingInfo);

	void showCaptcha(byte[] imageCaptchaStream);

	void hideCaptcha();

	void showMap();

	void showAttachCardConfirmation();

	void showAttachCardDialog(String paymentPageUri);

	void enableBetaFunctions(boolean betaFunctionsEnabled);

	void lockPhoneNumberField(boolean needLock);

	void showLoginScreen(AuthMode authenticationMode);

	void logSignUp(UserData userData);

	void logStartFirst();

	void close();
}
