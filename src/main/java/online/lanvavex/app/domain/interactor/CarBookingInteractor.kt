/*
 * Wraps the rental backend's car actions (booking, photo upload, rent start, parking, horn,
 * unlock, engine start, rent finish, refueling and inspection) and turns each response into calls
 * on small caller-facing callback interfaces. Every action except photo upload sends the device
 * location read at the moment of the call. Booking-type responses that carry user data overwrite
 * the stored session through updateSessionData before the success flag is checked, so stored user
 * data is refreshed even when the request is refused. Rent start and inspection copy the car's
 * bluetooth settings from that refreshed session into user settings, and a successful rent finish
 * clears them. Transport failures map code 0 to RESPONSE_ERROR_MESSAGE and any other code to
 * BAD_RESPONSE, while inspection and refueling forward raw integer codes instead.
 */
package online.lanvavex.app.domain.interactor

import android.net.Uri
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.GalleryImage
import online.lanvavex.app.DataModels.RefuelingInfo
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.data.LocationService
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository

/**
 * Holds no state of its own; the session repository is the shared state that most response
 * handlers write and that rent start and inspection read back straight after writing.
 */
class CarBookingInteractor(
    private val sessionDataRepository: SessionRepository,
    private val backendService: RestApi,
    private val locationService: LocationService,
    private val userSettingsRepository: UserSettingsRepository
) {

    /**
     * Ends in exactly one callback: onSuccess with or without a rate pack id, onUriReceived on the
     * bank card callback when a refused booking carries a payment URL, or onFail otherwise.
     */
    fun bookCar(
        carId: String,
        deviceId: String,
        osType: String,
        organizationId: String?,
        selectedRatePackId: String?,
        carBookingCallback: CarBookingCallback,
        attachBankCardCallBack: AttachBankCardCallback
    ) {
        backendService.bookCar(
            carId,
            deviceId,
            osType,
            locationService.location,
            organizationId,
            selectedRatePackId,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    // Runs before the isSuccess check, so a refused booking still replaces the
                    // session when user data is present; a response without user data leaves the
                    // previous session untouched.
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    if (carBookingResponseData.isSuccess) {
                        // Set only for a successful booking, never on refusal or transport
                        // failure.
                        sessionDataRepository.setIsNeedToShowNegativeBalanceWarning()
                        val ratePackId = carBookingResponseData.mUserData?.getCarTicket()?.ratePackId
                        // Chooses the overload by ticket rate pack: a null or empty id, for
                        // example "", calls onSuccess(), while "p1" calls onSuccess("p1").
                        if (ratePackId.isNullOrEmpty()) {
                            carBookingCallback.onSuccess()
                        } else {
                            // The chain was just shown non-empty through the same user data and
                            // ticket, which is what lets the non-null assertions pass here.
                            carBookingCallback.onSuccess(carBookingResponseData.mUserData!!.getCarTicket()!!.ratePackId)
                        }
                    } else {
                        val bankCardUri = carBookingResponseData.paymentUrl
                        // A refused booking with a non-empty payment URL never reaches
                        // carBookingCallback; the caller learns of it only through the bank card
                        // callback.
                        if (!bankCardUri.isNullOrEmpty()) {
                            attachBankCardCallBack.onUriReceived(carBookingResponseData.userMessage, bankCardUri)
                        } else {
                            carBookingCallback.onFail(
                                ErrorCode.REQUEST_NOT_SUCCESS,
                                carBookingResponseData.userMessage
                            )
                        }
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    // Code 0 is treated as a server-side error message and every other code as a
                    // bad response; the same mapping repeats in the actions below.
                    if (code == 0) {
                        carBookingCallback.onFail(ErrorCode.RESPONSE_ERROR_MESSAGE, message)
                    } else {
                        carBookingCallback.onFail(ErrorCode.BAD_RESPONSE, message)
                    }
                }
            }
        )
    }

    /**
     * Passes straight through: no location, no session update and no error-code mapping, so the
     * caller's callback receives the raw backend result.
     */
    fun sendCarPhotos(
        carId: String,
        carCondition: CarCondition,
        damagePhotos: List<Uri>,
        callback: RestApi.ResponseCallback<UserData>
    ) {
        backendService.sendCarPhotos(
            carId,
            carCondition,
            damagePhotos,
            callback
        )
    }

    fun startRent(
        carId: String,
        cardId: String?,
        carCondition: CarCondition?,
        damagePhotos: List<Uri>,
        startRentCallback: CarBookingCallback
    ) {
        // The card id and car condition may be null and are forwarded as given.
        backendService.startRent(
            carId,
            cardId,
            carCondition,
            damagePhotos,
            locationService.location,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    if (carBookingResponseData.isSuccess) {
                        // Reads the car from the session written a moment earlier, so bluetooth
                        // settings reflect this response's user data when it had any; a missing
                        // car stores null settings.
                        val carDataModel = sessionDataRepository.car()
                        userSettingsRepository.setCarBluetoothSettings(carDataModel?.bluetooth)
                        startRentCallback.onSuccess()
                    } else {
                        startRentCallback.onFail(
                            ErrorCode.REQUEST_NOT_SUCCESS,
                            carBookingResponseData.userMessage
                        )
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    if (code == 0) {
                        startRentCallback.onFail(ErrorCode.RESPONSE_ERROR_MESSAGE, message)
                    } else {
                        startRentCallback.onFail(ErrorCode.BAD_RESPONSE, message)
                    }
                }

            }
        )
    }


    /**
     * Mirrors bookCar's rate-pack choice on success but has no negative-balance warning and no
     * bank card branch; damagePhotos are passed after the callback.
     */
    fun park(carId: String, parkCallback: CarBookingCallback, damagePhotos: List<Uri>) {
        backendService.park(
            carId,
            locationService.location,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    if (carBookingResponseData.isSuccess) {
                        val ratePackId = carBookingResponseData.mUserData?.getCarTicket()?.ratePackId
                        if (ratePackId.isNullOrEmpty()) {
                            parkCallback.onSuccess()
                        } else {
                            // Same overload rule as booking: a non-empty ticket rate pack id is
                            // handed to onSuccess(String), otherwise the no-argument onSuccess is
                            // used.
                            parkCallback.onSuccess(carBookingResponseData.mUserData!!.getCarTicket()!!.ratePackId)
                        }
                    } else {
                        parkCallback.onFail(
                            ErrorCode.REQUEST_NOT_SUCCESS,
                            carBookingResponseData.userMessage
                        )
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    if (code == 0) {
                        parkCallback.onFail(ErrorCode.RESPONSE_ERROR_MESSAGE, message)
                    } else {
                        parkCallback.onFail(ErrorCode.BAD_RESPONSE, message)
                    }
                }
            },
            damagePhotos
        )
    }

    /**
     * Success carries no payload; the session refresh and error mapping follow the shared pattern.
     */
    fun horn(carId: String, hornCallback: CarBookingCallback) {
        backendService.horn(
            carId,
            locationService.location,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    if (carBookingResponseData.isSuccess) {
                        hornCallback.onSuccess()
                    } else {
                        hornCallback.onFail(
                            ErrorCode.REQUEST_NOT_SUCCESS,
                            carBookingResponseData.userMessage
                        )
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    if (code == 0) {
                        hornCallback.onFail(ErrorCode.RESPONSE_ERROR_MESSAGE, message)
                    } else {
                        hornCallback.onFail(ErrorCode.BAD_RESPONSE, message)
                    }
                }
            }
        )
    }

    /**
     * Calls the backend unlock action; results are reported exactly as for horn.
     */
    fun unlockLock(carId: String, unlockLockCallback: CarBookingCallback) {
        backendService.unlock(
            carId, locationService.location,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    if (carBookingResponseData.isSuccess) {
                        unlockLockCallback.onSuccess()
                    } else {
                        unlockLockCallback.onFail(
                            ErrorCode.REQUEST_NOT_SUCCESS,
                            carBookingResponseData.userMessage
                        )
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    if (code == 0) {
                        unlockLockCallback.onFail(ErrorCode.RESPONSE_ERROR_MESSAGE, message)
                    } else {
                        unlockLockCallback.onFail(ErrorCode.BAD_RESPONSE, message)
                    }
                }
            }
        )
    }

    /**
     * Same response handling as horn and unlock, differing only in the backend action invoked.
     */
    fun startEngine(carId: String, startEngineCallback: CarBookingCallback) {
        backendService.startEngine(
            carId,
            locationService.location,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    if (carBookingResponseData.isSuccess) {
                        startEngineCallback.onSuccess()
                    } else {
                        startEngineCallback.onFail(
                            ErrorCode.REQUEST_NOT_SUCCESS,
                            carBookingResponseData.userMessage
                        )
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    if (code == 0) {
                        startEngineCallback.onFail(ErrorCode.RESPONSE_ERROR_MESSAGE, message)
                    } else {
                        startEngineCallback.onFail(ErrorCode.BAD_RESPONSE, message)
                    }
                }
            }
        )
    }

    /**
     * On success hands the rent report to the caller and drops the stored bluetooth settings,
     * which startRent and inspect had filled.
     */
    fun finishRent(
        carId: String,
        carCondition: CarCondition?,
        finishRentCallback: FinishRentCallback,
        damagePhotos: List<Uri>
    ) {
        backendService.finishRent(
            carId,
            carCondition,
            locationService.location,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    if (carBookingResponseData.isSuccess) {
                        // Cleared only on success, so a refused finish keeps the car's bluetooth
                        // settings in place.
                        userSettingsRepository.setCarBluetoothSettings(null)
                        finishRentCallback.onSuccess(carBookingResponseData.mRentReport)
                    } else {
                        finishRentCallback.onFail(
                            ErrorCode.REQUEST_NOT_SUCCESS,
                            carBookingResponseData.userMessage
                        )
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    // Same 0-versus-other mapping as the other actions, written as a single call.
                    finishRentCallback.onFail(
                        if (code == 0) ErrorCode.RESPONSE_ERROR_MESSAGE else
                            ErrorCode.BAD_RESPONSE,
                        message
                    )
                }
            },
            damagePhotos
        )
    }

    /**
     * Does not touch the session; the refueling info and the raw failure code go unchanged to the
     * caller.
     */
    fun startRefueling(carId: String, startRefuelingCallback: StartRefuelingCallback) {
        backendService.startRefueling(
            carId,
            locationService.location,
            object : RestApi.ResponseCallback<RefuelingInfo> {
                override fun onSuccess(refuelingInfo: RefuelingInfo) {
                    startRefuelingCallback.onSuccess(refuelingInfo)
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    startRefuelingCallback.onFail(code, message)
                }
            })
    }

    /**
     * Replaces the whole stored session with a new SessionData built from the response's user
     * data; every caller here checks that user data is non-null first, so these paths never store
     * null user data.
     */
    private fun updateSessionData(data: CarBookingResponseData) {
        val sessionData = SessionData(true, data.mUserData)
        sessionDataRepository.sessionData = sessionData
    }

    /**
     * Unlike the other actions, location is passed as the last argument, after the callback.
     */
    fun inspect(carId: String, inspectCallback: InspectCallback) {
        backendService.inspect(
            carId,
            object : RestApi.ResponseCallback<CarBookingResponseData> {
                override fun onSuccess(carBookingResponseData: CarBookingResponseData) {
                    carBookingResponseData.mUserData?.let { updateSessionData(carBookingResponseData) }
                    // Also counts as success when isSuccess is false but the returned order is in
                    // Inspect state; such a response still stores bluetooth settings and delivers
                    // its gallery images.
                    if (carBookingResponseData.isSuccess || carBookingResponseData.mUserData?.getOrder()?.state == OrderState.Inspect) {
                        userSettingsRepository.setCarBluetoothSettings(
                            sessionDataRepository.car()?.bluetooth
                        )
                        inspectCallback.onSuccess(carBookingResponseData.galleryImages)
                    } else {
                        // A refused inspection reports the fixed code 1, while transport failures
                        // below forward the backend's code unchanged, so callers see both through
                        // the same Int parameter.
                        inspectCallback.onFail(
                            1,
                            carBookingResponseData.userMessage
                        )
                    }
                }

                override fun onDataNotAvailable(code: Int, message: String?) {
                    inspectCallback.onFail(code, message)
                }
            },
            locationService.location
        )
    }

    /**
     * Uses raw Int codes instead of ErrorCode, matching what inspect passes on.
     */
    interface InspectCallback {
        fun onSuccess(galleryImages: List<GalleryImage>)
        fun onFail(code: Int, message: String?)
    }

    /**
     * Booking, rent start, parking, horn, unlock and engine start all report through this; only
     * booking and parking use the rate pack overload.
     */
    interface CarBookingCallback {
        fun onSuccess()
        fun onSuccess(ratePackId: String)
        fun onFail(code: ErrorCode, message: String?)
    }

    /**
     * Used only by finishRent; success carries the rent report from the response.
     */
    interface FinishRentCallback {
        fun onSuccess(rentReport: RentReport)
        fun onFail(code: ErrorCode, message: String?)
    }

    /**
     * Failure carries the backend's own Int code, since startRefueling does no mapping.
     */
    interface StartRefuelingCallback {
        fun onSuccess(refuelingInfo: RefuelingInfo)
        fun onFail(code: Int, message: String?)
    }

    /**
     * Receives the response's user message and payment URL when a booking is refused but payment
     * can be set up.
     */
    interface AttachBankCardCallback {
        fun onUriReceived(userMessage: String, uriString: String)
    }

    /**
     * BAD_RESPONSE comes from a non-zero transport code, REQUEST_NOT_SUCCESS from a response whose
     * isSuccess is false, and RESPONSE_ERROR_MESSAGE from transport code 0.
     */
    enum class ErrorCode {
        BAD_RESPONSE,
        REQUEST_NOT_SUCCESS,
        RESPONSE_ERROR_MESSAGE
    }
}
