/*
 * Declares the contract for talking to the backend: shared media types, endpoint path strings, a
 * set of error codes and the operations the app can call. Operations come in two styles: most take
 * a ResponseCallback and return nothing, reporting later through onSuccess or onDataNotAvailable,
 * while the rest return an RxJava Single of BackendServiceKt.Result. Nothing here ties a path
 * constant to an operation, so an implementation picks which path serves which call. Many methods
 * carry the device position as Coordinates, and several take photos as Uri lists.
 */
package online.lanvavex.app.data.net;

import android.net.Uri;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import kotlin.Unit;

import okhttp3.MediaType;

import online.lanvavex.app.DataModels.AdvertisingRequest;
import online.lanvavex.app.DataModels.AvailableRates;
import online.lanvavex.app.DataModels.BankCard;
import online.lanvavex.app.DataModels.BuyTicketResponse;
import online.lanvavex.app.DataModels.CaptchaModel;
import online.lanvavex.app.DataModels.CarBookingResponseData;
import online.lanvavex.app.DataModels.CarCondition;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.DataModels.OrderShortInfo;
import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.DataModels.PotentialClient;
import online.lanvavex.app.DataModels.RefuelingInfo;
import online.lanvavex.app.DataModels.RentByQrResponse;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.SmsToken;
import online.lanvavex.app.DataModels.SwitchInsuranceResponse;
import online.lanvavex.app.DataModels.SwitchTariffResponse;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.VoucherActivationResult;
import online.lanvavex.app.DataModels.addbankcard.CardBody;
import online.lanvavex.app.DataModels.addbankcard.CardResponse;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DataModels.chat.AnswerBody;
import online.lanvavex.app.DataModels.chat.AnswerResponse;
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse;
import online.lanvavex.app.DataModels.post3ds.Post3DsBody;
import online.lanvavex.app.DataModels.post3ds.Post3DsResponse;
import online.lanvavex.app.DataModels.radar.PutRadarResponse;
import online.lanvavex.app.DataModels.radar.UserCarRadar;
import online.lanvavex.app.DataModels.zones.ZoneResponse;
import online.lanvavex.app.presentation.view.RegistrationView;

public interface RestApi {
    /**
     * Interface fields are implicitly public static final, so each MediaType is parsed once when
     * the interface is loaded and shared by every user.
     */
    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8");
    MediaType MEDIA_TYPE_APP_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Endpoint paths; those ending in a slash, '?' or '=' are prefixes that need an id, query
     * parameters or a value appended before use.
     */
    String API_SIGN_IN = "/profile/signin";
    String API_ORDERS = "/profile/orders";
    /**
     * Differs from API_ORDERS only by the trailing slash, which leaves room for a path segment
     * such as the id that getOrderDetails takes.
     */
    String API_ORDER_DETAILS = "/profile/orders/";
    String API_SIGN_OUT = "/profile/signout";
    String API_PLACES = "/api/markers/";
    String API_CARS = "/api/cars";
    String API_RATES = "/api/rates";
    String API_BUY_TICKET = "/api/buyticket";
    String API_PERSONAL_DATA = "/profile/personaldata";
    String API_REMOVE_CARD = "/profile/card/";
    String API_INSURANCE = "/api/insurance/switch";
    /**
     * Ends with '?', so query parameters follow directly with no further separator; API_HORN and
     * API_FINISH_RENT work the same way.
     */
    String API_PARK = "/api/park?";
    String API_UNLOCK = "/api/unlock";
    String API_HORN = "/api/horn?";
    /**
     * Already holds the parameter name, so the rate pack id is appended as is: an id of 42 gives
     * /api/rent?ratePackId=42, and any further parameter must start with '&'.
     */
    String API_START_RENT = "/api/rent?ratePackId=";
    String API_FINISH_RENT = "/api/finishRent?";
    String API_IMPORT = "/profile/signin/import";
    String API_SEND_PUSH_TOKEN = "/firebase/iidtoken";
    String API_DELETE_PUSH_TOKEN = "/firebase/iidtoken/remove";
    String API_START_ENGINE = "/api/startEngine";
    String API_VOUCHER = "/voucher";
    String API_SMS_TOKEN = "/profile/smstoken";
    String API_BANK_CARDS = "/profile/bankcards";
    String API_GET_FUELSTATTION = "/api/fuelstations/list";
    String API_GET_CAPTCHA = "/captcha/image";
    String API_MAKE_CARD_DEFAULT = "/profile/card/makedefault/";
    String API_SIGN_UP = "/sign-up";
    String API_USER_INFO = "/profile/userinfo";
    String API_START_REFUELING = "/api/startRefueling/";
    String API_STOP_REFUELING = "/api/stopRefueling";
    /**
     * Carries a fixed isMobile=true query, so any added parameter must be joined with '&', not
     * '?'.
     */
    String API_GET_PAYMENT_URL = "/payments/paymentUrl?isMobile=true";
    String API_ZONES = "/api/zones/";
    String API_BRANDING_SETTINGS = "/branding/settings";
    /**
     * Needs the locale value appended, e.g. locale=en.
     */
    String API_CUSTOM_MENU = "/branding/custommenu?locale=";
    String API_BOOK_CAR = "/api/book/";
    String API_SET_CORPORATE_TARIFF = "/profile/setCurrentOrganization";
    String API_RENT_BY_QR_CODE = "/api/rentByQRCode";
    String API_CHANGE_PASSWORD = "/profile/personaldata/password";
    String API_SIGNUP_CONVERSATION = "/api/signup/conversation";
    String API_SIGNUP_ANSWER = "/api/signup/answer";
    String API_POTENTIAL_USER = "/admin/customer/potential/";
    String API_MAKE_ZERO_BALANCE = "/profile/makezerobalance";
    String API_PROFILE_RADAR = "/profile/radar";
    String API_3DS = "/profile/card3ds/";
    String API_SWITCH_RATE_MULTIPLIER_USAGE = "switchRateMultiplierUsage";

    /**
     * SOURCE retention drops the annotation at compile time; it only marks which int parameters
     * take these codes, so any int still compiles and nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ResponseErrorCode {
        /**
         * As interface fields these are compile-time constants, usable as switch case labels.
         */
        int RESPONSE_MESSAGE_ERROR_CODE = 0;
        int EXCEPTION_ERROR_CODE = 1;
        int NULL_RESPONSE = 2;
        int CONNECTION_LOST = 3;
    }

    /**
     * Carries either the result data or an error code with a message; which thread these run on is
     * up to the implementation.
     */
    interface ResponseCallback<T> {

        void onSuccess(T data);

        /**
         * errorCode is annotated to take one of the ResponseErrorCode values, though the compiler
         * does not enforce it.
         */
        void onDataNotAvailable(@ResponseErrorCode int errorCode, String message);
    }

    /**
     * Callback methods return at once and report later, so callers must not expect data when the
     * call returns.
     */
    void getSessionData(ResponseCallback<SessionData> callback);

    void signIn(String login, String password, ResponseCallback<SessionData> callback);

    /**
     * Kotlin's Unit stands for success with no payload, so operations with nothing to return still
     * fit the generic callback.
     */
    void signout(ResponseCallback<Unit> callback);

    void importDB(String phoneNumber, String smsCode, ResponseCallback<SessionData> callback);

    void smsSignIn(String phoneNumber, String code, ResponseCallback<SessionData> callback);

    void getPlaces(ResponseCallback<List<Place>> callback);

    void getCars(ResponseCallback<List<CarData>> callback);

    void getRates(ResponseCallback<AvailableRates> callback);

    void getCustomItemJson(String locale, ResponseCallback<String> callback);

    /**
     * A Single delivers one success or one error to each subscriber; getRatesByCar is scoped to a
     * single car, where getRates takes no car.
     */
    Single<BackendServiceKt.Result<AvailableRates>> getRatesByCar(String carId);

    Single<BackendServiceKt.Result<BuyTicketResponse>> buyTicket(String carId, String rateId, Coordinates coordinates);

    /**
     * Parameter order varies across methods: here the callback comes before photos, inspect and
     * finishRent also put it before other arguments, while startRent puts it last, so check
     * positions when calling.
     */
    void park(String carId, Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback, List<Uri> photos);

    void startRent(String carId, String ratePackId, CarCondition condition, List<Uri> photos, Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback);

    void getPersonalData(ResponseCallback<PersonalData> callback);

    /**
     * putRadar and deleteRadar share PutRadarResponse as their result type.
     */
    Single<BackendServiceKt.Result<PutRadarResponse>> putRadar(UserCarRadar.CarRadarParams radarParams);
    Single<BackendServiceKt.Result<PutRadarResponse>> deleteRadar(String radarId);

    Single<BackendServiceKt.Result<SwitchInsuranceResponse>> switchInsurance();

    Single<BackendServiceKt.Result<SwitchTariffResponse>> switchTariff(String tariffId);

    void unlock(String carId, Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback);

    void startEngine(String carId, Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback);

    void inspect(String carId, ResponseCallback<CarBookingResponseData> callback, Coordinates coordinates);

    void horn(String carId, Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback);

    void finishRent(String carId, CarCondition carCondition, Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback, List<Uri> photos);

    void removeBankCard(BankCard bankCard, ResponseCallback<Boolean> callback);

    void activateVoucher(String voucherId, ResponseCallback<VoucherActivationResult> callback);

    void sendCarPhotos(String carId, CarCondition carCondition, List<Uri> uriList, ResponseCallback<UserData> callback);

    /**
     * CaptchaModel is also what getCaptcha returns, so a captcha obtained there can be passed in
     * here.
     */
    void requestSmsToken(String phoneNumber, CaptchaModel captcha, ResponseCallback<SmsToken> callback);

    void getBankCards(ResponseCallback<List<BankCard>> callback);

    void getFuelstation(ResponseCallback<List<FuelStationData>> callback);

    void getCaptcha(ResponseCallback<CaptchaModel> callback);

    void makeBankCardDefault(BankCard bankCard, ResponseCallback<Boolean> callback);

    /**
     * Takes a model nested in a presentation-layer view interface, so this data-layer contract
     * depends on that type.
     */
    void signUp(RegistrationView.RegistrationModel registrationModel, ResponseCallback<Unit> callback);

    /**
     * pageSize and page pick a slice of the order list; both dates are plain Strings, so their
     * format is agreed between caller and server rather than fixed by the type.
     */
    void getOrders(int pageSize, int page, String dateFirst, String dateSecond, ResponseCallback<List<OrderShortInfo>> callback);

    void getOrderDetails(String orderId, ResponseCallback<OrderDetails> callback);

    void startRefueling(String carId, Coordinates coordinates, ResponseCallback<RefuelingInfo> callback);

    void getPaymentUrl(Coordinates coordinates, ResponseCallback<String> callback);

    void getZones(ResponseCallback<ZoneResponse> callback);

    void getBrandingSettings(ResponseCallback<BrandingInfo> callback);

    /**
     * Books a car with the chosen rate. The organization id and rate pack id are passed on to the
     * server as given.
     */
    void bookCar(String carId, String deviceId, String osType, Coordinates coordinates, String organizationId, String selectedRatePackId, ResponseCallback<CarBookingResponseData> callback);

    void registerPotentialClient(PotentialClient potentialClient, ResponseCallback<Unit> callback);

    /**
     * Sends the answer body with images as BackendServiceKt.ImageData, unlike the Uri lists taken
     * by the photo methods.
     */
    Single<BackendServiceKt.Result<AnswerResponse>> postSignupAnswer(AnswerBody body, List<BackendServiceKt.ImageData> images);

    Single<BackendServiceKt.Result<ChatRegistrationResponse>> getSignupConversation();

    void makeZeroBalance(ResponseCallback<Unit> callback);

    /**
     * Each admin command takes a carId and reports a String result; only adminSetCarAvailable
     * takes an extra flag.
     */
    void adminSetCarAvailable(String carId, boolean isAvailable, ResponseCallback<String> callback);

    void adminUnlock(String carId, ResponseCallback<String> callback);

    void adminLock(String carId, ResponseCallback<String> callback);

    void adminUnlockBattery(String carId, ResponseCallback<String> callback);

    void adminBeep(String carId, ResponseCallback<String> callback);

    void adminFinishOrder(String carId, ResponseCallback<String> callback);

    void adminSwitchToPark(String carId, ResponseCallback<String> callback);

    void adminSwitchToDrive(String carId, ResponseCallback<String> callback);

    void adminBlock(String carId, ResponseCallback<String> callback);

    void adminUnblock(String carId, ResponseCallback<String> callback);

    /**
     * Takes one image Uri where sendCarPhotos takes a list; both yield UserData.
     */
    Single<BackendServiceKt.Result<UserData>> sendSelfie(String carId, Uri imageUri);

    Single<BackendServiceKt.Result<Post3DsResponse>> post3Ds(Post3DsBody body);

    void setMultiplier(String rateMultiplierId, boolean enable, ResponseCallback<UserData> callback);

    Single<BackendServiceKt.Result<RentByQrResponse>> rentByQrCode1(String qrCode, Coordinates coordinates);

    /**
     * A Result of Unit carries success or failure with no payload.
     */
    Single<BackendServiceKt.Result<Unit>> sendAdvertising(String deviceId, AdvertisingRequest request);

    /**
     * Both push token methods take only the device id; the token itself is not a parameter.
     */
    void unregisterPushToken(String deviceId, ResponseCallback<Unit> callback);

    void registerPushToken(String deviceId, ResponseCallback<Unit> callback);

    Single<BackendServiceKt.Result<CardResponse>> addBankCard(CardBody call);

    /**
     * Takes only the new password as a parameter.
     */
    void changePassword(String newPassword, ResponseCallback<Unit> callback);
}
