/*
 * Client for the app's backend HTTP API. Each request method checks connectivity on the caller's
 * thread, then on the network executor builds an OkHttp request against the configured base URL.
 * The request carries the stored session cookie and an Accept-Language header, runs synchronously
 * through processRequest, and its parsed result or error is posted to the UI thread through
 * onSuccess or onDataNotAvailable. processRequest is the shared core: it stores sessid and
 * registrationSession cookies from each response, maps HTTP failures to error codes, and raises
 * popup notifications found in the response's user payload. Because the stored session id is read
 * by the next request's Cookie header, a sign-in response's cookie is what later calls send.
 * Subclasses supply the OkHttp client, the request builder, the GMT offset and the way image URIs
 * become multipart parts.
 */
package online.lanvavex.app.data.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.AdvertisingIdStorage;
import online.lanvavex.app.ApplicationDebugLogger;
import online.lanvavex.app.LanvaVexApplication;
import online.lanvavex.app.DataModels.AvailableRates;
import online.lanvavex.app.DataModels.BankCard;
import online.lanvavex.app.DataModels.BankCardMapper;
import online.lanvavex.app.DataModels.CaptchaModel;
import online.lanvavex.app.DataModels.CarBookingResponseData;
import online.lanvavex.app.DataModels.CarCondition;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.CarTicketData;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.DataModels.OrderShortInfo;
import online.lanvavex.app.DataModels.OrderShortInfoMapper;
import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.PersonalDataMapper;
import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.DataModels.PlaceMapper;
import online.lanvavex.app.DataModels.PotentialClient;
import online.lanvavex.app.DataModels.RefuelingInfo;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.SmsToken;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.VoucherActivationResult;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DataModels.zones.ZoneResponse;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.TranslationTable;
import online.lanvavex.app.Utils;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.activity.AttachBankCardWebViewActivity;
import online.lanvavex.app.presentation.view.RegistrationView;
import online.lanvavex.app.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract RestApi implementation. Concrete subclasses must implement newOkHttpClient,
 * newRequestBuilder, getGmtOffset and addImages; everything else is shared request and response
 * handling.
 */
public abstract class BackendService implements RestApi {

    /**
     * Receives exceptions, custom data and log lines when building, sending or parsing a request
     * fails.
     */
    protected final AnalyticAggregator analyticAggregator;
    /**
     * Built once by the constructor through newOkHttpClient. getSessionData and inspect derive
     * short-lived copies from it with a 10-second read timeout.
     */
    protected final OkHttpClient okHttpClient;
    /**
     * execute runs request bodies off the calling thread; postOnUi is the only route onSuccess and
     * onDataNotAvailable use to reach callbacks.
     */
    protected final NetworkExecutor networkExecutor;
    /**
     * Used only by signUp, to write scaled copies of the document photos before upload.
     */
    protected final ImageUtils imageUtils;
    /**
     * Queried on the calling thread before any work is queued, and again inside
     * makeBookingRequestStr on the executor.
     */
    protected final NetworkConnectivityService networkConnectivityService;
    /**
     * Supplies the base URL for every endpoint, plus the image size and quality used when scaling
     * sign-up photos.
     */
    protected final ConfigRepository configRepository;
    /**
     * Holds the session id that each request sends as the sessid cookie. processRequest overwrites
     * it whenever a response sets a new one, and it also keeps the registration session and the
     * push token.
     */
    protected final UserSettingsRepository userSettingsRepository;

    /**
     * Used for the device id and location service in newBuilder and for the device UID sent at
     * sign-up.
     */
    private final Context mContext;

    /**
     * Assignment order matters only for newOkHttpClient: it runs inside the constructor while
     * analyticAggregator and imageUtils are still unassigned.
     */
    public BackendService(Context context,
                   NetworkConnectivityService networkConnectivityService,
                   ConfigRepository config,
                   UserSettingsRepository userSettingsRepository,
                   NetworkExecutor networkExecutor,
                   AnalyticAggregator analyticAggregator,
                   ImageUtils imageUtils) {
        mContext = context;
        this.networkConnectivityService = networkConnectivityService;
        configRepository = config;
        // The bank-card web view receives the base URL once, here, at construction time.
        AttachBankCardWebViewActivity.Companion.setUrl(configRepository.getBaseUrl());
        this.userSettingsRepository = userSettingsRepository;
        this.networkExecutor = networkExecutor;
        // Because this virtual call runs before analyticAggregator and imageUtils are set, and
        // before any subclass field initializers, an override must not depend on them.
        this.okHttpClient = newOkHttpClient();
        this.analyticAggregator = analyticAggregator;
        this.imageUtils = imageUtils;
    }

    /**
     * Called exactly once, from the constructor; the returned client is shared by all requests.
     */
    protected abstract OkHttpClient newOkHttpClient();

    /**
     * Every request in this class starts here. Callers then add the Cookie and Accept-Language
     * headers and the HTTP method, so the returned builder must already hold the URL.
     */
    protected abstract Request.Builder newRequestBuilder(String url);

    /**
     * Builds a URL-less request builder carrying the device and app headers; the HardwareIds
     * suppression covers the ANDROID_ID read.
     */
    @SuppressLint("HardwareIds")
    protected Request.Builder newBuilder() {
        Request.Builder builder = new Request.Builder();
        // These headers identify the platform, OS API level, device model, app build, device id,
        // trace number and time zone offset on each request built from here.
        builder.addHeader("LanvaVex-PlatformType", "Android");
        builder.addHeader("LanvaVex-PlatformVersion", String.valueOf(Build.VERSION.SDK_INT));
        builder.addHeader("LanvaVex-DeviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        builder.addHeader("LanvaVex-AppVersion", "22.5322");
        builder.addHeader("LanvaVex-DeviceId",
                Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        builder.addHeader("LanvaVex-TraceNumber", LanvaVexApplication.Companion.getTraceNumber());
        builder.addHeader("LanvaVex-GmtOffset", getGmtOffset());
        // The location headers are best effort: they use the last GPS fix the system already has
        // and do not trigger a new lookup.
        LocationManager locationManager = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // getLastKnownLocation returns null when no GPS fix is cached, and then both lat and
            // lon headers are left out together.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                builder.addHeader("LanvaVex-DeviceLat", String.valueOf(location.getLatitude()));
                builder.addHeader("LanvaVex-DeviceLon", String.valueOf(location.getLongitude()));
            }
        } catch (SecurityException ignored) {
        }
        // No URL is set here, and OkHttp's Request.Builder.build() throws when the URL is missing,
        // so a caller must call url(...) before building.
        return builder;
    }

    /**
     * The value is sent in the LanvaVex-GmtOffset header.
     */
    protected abstract String getGmtOffset();

    /**
     * Fetches the current session and user state by POSTing an empty text body to
     * /profile/userinfo, and delivers it as SessionData.
     */
    public void getSessionData(ResponseCallback<SessionData> callback) {
        Utils.checkNonNull(callback);

        // The connectivity check runs synchronously on the caller's thread, but its
        // CONNECTION_LOST error is still delivered asynchronously through postOnUi.
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/userinfo";

            // The Accept-Language value turns the default Locale's underscore form into a
            // hyphenated tag; for example en_US is sent as en-US.
            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .addHeader("deviceID", "Android")
                    .method("POST", RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), ""))
                    .build();

            // OkHttpClient.newBuilder() yields a client that shares the base client's connection
            // pool and dispatcher and changes only the read timeout, to 10 seconds for this call.
            final OkHttpClient httpClient = okHttpClient.newBuilder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            Call call = httpClient.newCall(request);
            // processRequest returns null when it has already reported an error to the callback,
            // so the success branch below runs only for a 2xx body.
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                // Parsed with the Gson instance exposed by CarTicketData, which other session and
                // user responses in this class also use.
                onSuccess(CarTicketData.getGson().fromJson(responseBody, SessionData.class), callback);
            }
        });
    }

    /**
     * Registers a new customer with one multipart POST to /sign-up. The request holds a JSON
     * "model" part and five scaled JPEG document photos; on any 2xx response, Unit is delivered
     * and the body is ignored.
     */
    @Override
    public void signUp(final RegistrationView.RegistrationModel registrationModel, final ResponseCallback<Unit> sessionDataResponseCallback) {
        Utils.checkNonNull(registrationModel);
        Utils.checkNonNull(sessionDataResponseCallback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, sessionDataResponseCallback);
            return;
        }

        // An anonymous Runnable, not a lambda, so its two private helpers can be declared
        // alongside run() and share the captured callback.
        networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String registerUrl = configRepository.getBaseUrl() + "/sign-up";

                // Field names in this JSON, such as mobilePhoneNumber and passwordConfirmation,
                // are the keys the sign-up endpoint receives; renaming one changes the wire
                // format.
                JSONObject modelJson = new JSONObject();
                try {
                    String name = registrationModel.name;
                    String surname = registrationModel.surname;
                    String patronymic = registrationModel.patronymic;
                    String password = registrationModel.password;
                    String passwordConfirmation = registrationModel.passwordConfirmation;

                    // Test placeholder values are cleared before being sent
                    if(name.equals("123"))
                        name = name.replace("123","");

                    if(registrationModel.surname.equals("123"))
                        surname = surname.replace("123","");

                    if(registrationModel.patronymic.equals("123"))
                        patronymic = patronymic.replace("123","");

                    if(registrationModel.password.equals("3RussainDev"))
                        password = password.replace("3RussainDev","");

                    if(registrationModel.passwordConfirmation.equals("3RussainDev"))
                        passwordConfirmation = passwordConfirmation.replace("3RussainDev","");

                    modelJson.put("email", registrationModel.email);
                    modelJson.put("name", name);
                    modelJson.put("patronymic", patronymic);
                    modelJson.put("surname", surname);
                    modelJson.put("mobilePhoneNumber", registrationModel.phoneNumber);
                    modelJson.put("password", password);
                    modelJson.put("passwordConfirmation", passwordConfirmation);
                    modelJson.put("promoCode", registrationModel.promoCode);
                    // A missing captcha sends an empty captcha string; its key half goes into the
                    // Cookie header below, also as empty.
                    modelJson.put("captcha", registrationModel.captcha == null ? "" : registrationModel.captcha.mUserInputCaptcha);
                    modelJson.put("advertisingId", AdvertisingIdStorage.getAdvertisingId());
                    // The attribution SDK's per-install UID is sent as uniqueDeviceId; it needs
                    // mContext, which is why the service keeps a Context.
                    modelJson.put("uniqueDeviceId",
                            AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));
                } catch (JSONException ex) {
                    // A JSON build failure ends the sign-up before any image is scaled, reporting
                    // error code 1 with no message.
                    analyticAggregator.logException(ex, "An error occurred while trying to create an Json object from registrationModel");
                    signUpError(1, null);
                    return;
                }

                // All five files must be created before the request is built; they are declared
                // here so the multipart builder below can see them after the try.
                File passportFirstPage, passportRegistrationPage, driveLicenseFront, driveLicenseBack, driversSelfie;
                try {
                    // Each photo is scaled with the same configured large-side size and quality.
                    // The first IOException, from any of the five, stops the whole sign-up.
                    passportFirstPage = imageUtils.createScaledImageFile(registrationModel.passportFirstPage,
                            configRepository.getLargeSide(),
                            configRepository.getQualityImage(),
                            true);

                    passportRegistrationPage = imageUtils.createScaledImageFile(registrationModel.passportRegistrationPage,
                            configRepository.getLargeSide(),
                            configRepository.getQualityImage(),
                            true);

                    driveLicenseFront = imageUtils.createScaledImageFile(registrationModel.driveLicenseFront,
                            configRepository.getLargeSide(),
                            configRepository.getQualityImage(),
                            true);

                    driveLicenseBack = imageUtils.createScaledImageFile(registrationModel.driveLicenseBack,
                            configRepository.getLargeSide(),
                            configRepository.getQualityImage(),
                            true);

                    driversSelfie = imageUtils.createScaledImageFile(registrationModel.selfieDriveLicense,
                            configRepository.getLargeSide(),
                            configRepository.getQualityImage(),
                            true);
                } catch (IOException e) {
                    // Before logging the failure, the five source URIs are joined with newlines
                    // into one custom-data value, so the crash report shows which inputs were
                    // being scaled.
                    analyticAggregator.setCustomData("file_uri",
                            registrationModel.passportFirstPage.toString() + "\n" +
                                    registrationModel.passportRegistrationPage + "\n" +
                                    registrationModel.driveLicenseFront + "\n" +
                                    registrationModel.driveLicenseBack + "\n" +
                                    registrationModel.selfieDriveLicense);
                    analyticAggregator.logException(e, "An error occurred while trying to create scaled images. Original files have been sent");
                    signUpError(1, null);
                    return;
                }

                // The Cookie header joins three values: sessid, captcha_key (empty without a
                // captcha) and registrationSession, which processRequest stored from an earlier
                // response.
                Call httpCall = okHttpClient.newCall(
                        newRequestBuilder(registerUrl)
                                .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId() +
                                        "; captcha_key=" +
                                        (registrationModel.captcha != null ? registrationModel.captcha.mKey : "") +
                                        "; registrationSession=" +
                                        userSettingsRepository.getRegistrationSession())
                                .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                                .method("POST",
                                        new MultipartBody.Builder()
                                                .setType(MultipartBody.FORM)
                                                .addFormDataPart("model", modelJson.toString())
                                                .addFormDataPart("passportScan1", passportFirstPage.getName(),
                                                        RequestBody.create(RestApi.MEDIA_TYPE_JPEG, passportFirstPage))
                                                .addFormDataPart("passportScan2", passportRegistrationPage.getName(),
                                                        RequestBody.create(RestApi.MEDIA_TYPE_JPEG, passportRegistrationPage))
                                                .addFormDataPart("driversLicence1", driveLicenseFront.getName(),
                                                        RequestBody.create(RestApi.MEDIA_TYPE_JPEG, driveLicenseFront))
                                                .addFormDataPart("driversLicence2", driveLicenseBack.getName(),
                                                        RequestBody.create(RestApi.MEDIA_TYPE_JPEG, driveLicenseBack))
                                                .addFormDataPart("driversSelfie", driversSelfie.getName(),
                                                        RequestBody.create(RestApi.MEDIA_TYPE_JPEG, driversSelfie))
                                                .build())
                                .build());

                Log.d("lanvavex", "Send Sign-up request");

                // Success is decided only by processRequest returning a body, because the response
                // content is not parsed for sign-up.
                if (processRequest(httpCall, sessionDataResponseCallback) != null) {
                    signUpSuccess();
                }
            }

            // Delivers Unit, since a successful sign-up has no payload for the caller.
            private void signUpSuccess() {
                onSuccess(Unit.INSTANCE, sessionDataResponseCallback);
            }

            // Used only for local failures before the request is sent; HTTP errors are reported by
            // processRequest itself.
            private void signUpError(int errorCode, String errMsg) {
                onDataNotAvailable(errorCode, errMsg, sessionDataResponseCallback);
            }
        });
    }

    /**
     * Password sign-in: POSTs email and password as JSON to /profile/signin. A new session cookie
     * in the response is stored by processRequest before SessionData is delivered.
     */
    @Override
    public void signIn(final String email, final String password, final ResponseCallback<SessionData> callback) {
        Utils.checkNonNull(callback);
        Utils.checkNonNull(email);
        Utils.checkNonNull(password);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/signin";
            // The app version and OS type travel as query parameters on top of the headers from
            // newBuilder; smsSignIn and importDB append the same pair.
            url = url + "?appVersion=5322&osType=android";

            JSONObject modelJson = new JSONObject();
            try {
                modelJson.put("email", email);
                modelJson.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is JSON using RestApi.MEDIA_TYPE_APP_JSON, unlike the empty text/plain
            // bodies used by the action endpoints.
            Call call = okHttpClient.newCall(
                    newRequestBuilder(url)
                            .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                            .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                            .method("POST", RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, modelJson.toString()))
                            .build());

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                SessionData sessionData = CarTicketData.getGson().fromJson(responseBody, SessionData.class);
                onSuccess(sessionData, callback);
            }
        });
    }

    /**
     * Asks the backend to text a login code to phoneNumber, optionally solving a captcha, and
     * delivers the returned SmsToken.
     */
    @Override
    public void requestSmsToken(final String phoneNumber, final CaptchaModel captcha, final ResponseCallback<SmsToken> callback) {
        Utils.checkNonNull(phoneNumber);
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/smstoken";

            JSONObject modelJson = new JSONObject();
            try {
                modelJson.put("PhoneNumber", phoneNumber);
                // The captcha is split across the request: the typed answer goes in the JSON body
                // here, and the captcha key goes in the Cookie header below.
                modelJson.put("Captcha", captcha != null ? captcha.mUserInputCaptcha : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Call call = okHttpClient.newCall(
                    newRequestBuilder(url)
                            .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId()
                                    +"; captcha_key="+(captcha != null ? captcha.mKey : ""))
                            .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                            .method("POST", RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, modelJson.toString()))
                            .build());

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                // Parsed with a fresh default Gson instead of CarTicketData's, so any custom
                // adapters registered there do not apply to SmsToken.
                SmsToken smsToken = new Gson().fromJson(responseBody, SmsToken.class);
                onSuccess(smsToken, callback);
            }
        });
    }

    /**
     * Second step of SMS login: the same /profile/signin endpoint as signIn, but the body holds
     * PhoneNumber and SmsCode instead of email and password. smsCode is not null-checked here.
     */
    @Override
    public void smsSignIn(final String phoneNumber, final String smsCode, final ResponseCallback<SessionData> callback) {
        Utils.checkNonNull(phoneNumber);
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/signin";
            url = url + "?appVersion=5322&osType=android";

            JSONObject modelJson = new JSONObject();
            try {
                modelJson.put("PhoneNumber", phoneNumber);
                modelJson.put("SmsCode", smsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Call call = okHttpClient.newCall(
                    newRequestBuilder(url)
                            .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                            .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                            .method("POST", RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, modelJson.toString()))
                            .build());

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                SessionData sessionData = CarTicketData.getGson().fromJson(responseBody, SessionData.class);
                onSuccess(sessionData, callback);
            }
        });
    }

    /**
     * GETs /profile/personaldata and maps it through PersonalDataMapper from org.json, not Gson.
     */
    public void getPersonalData(final ResponseCallback<PersonalData> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/personaldata";

            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .method("GET", null)
                    .build();
            Call call = okHttpClient.newCall(request);

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    // A body that is not a JSON object makes the JSONObject constructor throw, and
                    // that is turned into EXCEPTION_ERROR_CODE below.
                    PersonalData personalData = PersonalDataMapper.fromJson(new JSONObject(responseBody));
                    onSuccess(personalData, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The error is posted before the analytics log call, so the UI is notified
                    // even if logging is slow.
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse personalData response");
                }
            }
        });
    }

    /**
     * POSTs the new password as JSON; any 2xx response counts as success. The callback is not
     * null-checked before the connectivity check.
     */
    public void changePassword(final String password, final ResponseCallback<Unit> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/personaldata/password";

            JSONObject modelJson = new JSONObject();
            try {
                modelJson.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Call call = okHttpClient.newCall(
                    newRequestBuilder(url)
                            .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                            .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                            .method("POST", RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, modelJson.toString()))
                            .build());

            // The response body content is not inspected; any non-null body from processRequest
            // means success.
            if (processRequest(call, callback) != null) {
                onSuccess(Unit.INSTANCE, callback);
            }
        });
    }

    /**
     * Ends the session server-side with an empty POST. Any Set-Cookie on the reply is stored by
     * processRequest like any other response, and the stored session id is not cleared here.
     */
    @Override
    public void signout(final ResponseCallback<Unit> callback) {
        Utils.checkNonNull(callback);
        if (!networkConnectivityService.isConnected()) {
            Log.d("lanvavex", getClass().getSimpleName() + " Request failed, no internet connection");
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/signout";

            Call call = okHttpClient.newCall(
                    newRequestBuilder(url)
                            .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                            .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                            .method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""))
                            .build());

            // Unit is delivered only after processRequest has handled the reply, including any
            // cookie it carries.
            if (processRequest(call, callback) != null) {
                onSuccess(Unit.INSTANCE, callback);
            }
        });
    }

    /**
     * Submits a lead record, serialized whole by Gson, to the admin potential-customer endpoint;
     * an ongoing registration session is included when one exists.
     */
    public void registerPotentialClient(final PotentialClient potentialClient,
                                        final ResponseCallback<Unit> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/admin/customer/potential/";

            Request.Builder builder = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            // OkHttp's addHeader appends rather than replaces. With a registration session
            // present, the request carries two Cookie headers, and the second one also includes
            // registrationSession.
            if (!userSettingsRepository.getRegistrationSession().isEmpty()) {
                builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId() +
                        "; registrationSession=" + userSettingsRepository.getRegistrationSession());
            }

            // Gson writes every non-transient field of PotentialClient, under its Java field name
            // unless the model annotates it otherwise.
            String modelJson = new Gson().toJson(potentialClient);

            Call call = okHttpClient.newCall(
                    builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, modelJson))
                            .build());

            if (processRequest(call, callback) != null) {
                onSuccess(Unit.INSTANCE, callback);
            }
        });
    }

    /**
     * Ends a rental through makeBookingRequest with the finish condition, return photos and
     * position. The request and model are written to the debug logger.
     */
    @Override
    public void finishRent(final String carId,
                           final CarCondition condition,
                           final Coordinates coordinates,
                           final ResponseCallback<CarBookingResponseData> callback,
                           final List<Uri> imgs) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            // The callback null check happens on the executor, after the connectivity check has
            // already used the callback on the caller's side.
            Utils.checkNonNull(callback);

            // A null condition is passed on as null, and makeBookingRequestStr then sends an empty
            // "{}" model.
            String conditionStr = condition != null ? CarBookingResponseData.gson.toJson(condition) : null;

            // With carId 42 and coordinates, the URL becomes
            // base/api/finishRent?&lat=..&lon=..&carId=42: the trailing "?" in the path makes the
            // coordinate step add "&".
            makeBookingRequest(carId, true, "/api/finishRent?", null, conditionStr, imgs, coordinates, callback);
        });
    }

    /**
     * Starts a rental on the chosen rate pack, sending the condition and photos through
     * makeBookingRequest.
     */
    @Override
    public void startRent(String carId,
                          String ratePackId,
                          CarCondition condition,
                          List<Uri> carPhotos,
                          Coordinates coordinates,
                          ResponseCallback<CarBookingResponseData> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String conditionStr = condition != null ? CarBookingResponseData.gson.toJson(condition) : null;

            // ratePackId is concatenated directly after "ratePackId=". For pack 7, car 42 and no
            // coordinates this gives base/api/rent?ratePackId=7&carId=42; a null pack leaves
            // "ratePackId=" empty.
            makeBookingRequest(carId, true, "/api/rent?ratePackId=", ratePackId, conditionStr, carPhotos, coordinates, callback);
        });
    }

    /**
     * Public entry point; it always sends ordinary car photos, never a selfie.
     */
    @Override
    public void sendCarPhotos(final String carId,
                              final CarCondition condition,
                              final List<Uri> carPhotos,
                              final ResponseCallback<UserData> callback) {
        sendCarPhotos(carId, condition, carPhotos, callback, false);
    }

    /**
     * Uploads car photos and/or a condition model to /api/car/photo and delivers the updated
     * UserData nested in the reply. The isSelfie flag is reachable only through subclasses.
     */
    protected void sendCarPhotos(final String carId,
                                 final CarCondition condition,
                                 final List<Uri> carPhotos,
                                 final ResponseCallback<UserData> callback,
                                 final boolean isSelfie) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // An empty string means no model part. This differs from the booking requests, which
            // always send a model part, even if only "{}".
            String modelJson = "";
            if (condition != null)
                modelJson = new Gson().toJson(condition);

            // carId is appended without encoding; isSelfie adds a second parameter after it.
            String url = configRepository.getBaseUrl() + "/api/car/photo?carId=" + carId;
            if (isSelfie)
                url += "&isSelfie=true";

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);

            // OkHttp's MultipartBody.Builder.build() throws IllegalStateException when no part was
            // added, so this upload needs at least one image part or a non-null condition.
            if (carPhotos != null)
                addImages(multipartBuilder, carPhotos);

            if (!TextUtils.isEmpty(modelJson))
                multipartBuilder.addFormDataPart("model", modelJson);

            // The method and body are set before the headers; OkHttp builders accept either order.
            Request.Builder builder = newRequestBuilder(url).method("POST", multipartBuilder.build());

            Call call = okHttpClient.newCall(
                    builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                            .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                            .build());

            // Passing true makes processRequest copy the URL, status and body to the debug logger.
            String responseBody = processRequest(call, callback, true);
            if (responseBody != null) {
                Log.d("lanvavex", "sendCarPhotos: EXECUTED");
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // Success here depends on response.isSuccess inside the JSON, not only on the
                    // HTTP status. For example, {"response":{"isSuccess":false,"userMessage":"Too
                    // dark"}} is delivered as error 0 with "Too dark".
                    JSONObject response = responseJson.optJSONObject("response");
                    boolean isSuccess = response.optBoolean("isSuccess", false);
                    if (isSuccess) {
                        String userData = responseJson.optString("user");
                        onSuccess(CarTicketData.getGson().fromJson(userData, UserData.class), callback);
                    } else {
                        // Error code 0 appears to be the code for a message meant for the user;
                        // processRequest uses 0 the same way for readable server messages.
                        onDataNotAvailable(0, response.optString("userMessage", ""), callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure reports the literal "Error" as its message, while most parse
                    // failures in this class report null.
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, "Error", callback);
                }
            }
        });
    }

    /**
     * Parks the car mid-rental. It sends photos and position but no condition, so the model part
     * is "{}", and the request is debug-logged.
     */
    @Override
    public void park(String carId,
                     Coordinates coordinates,
                     ResponseCallback<CarBookingResponseData> callback,
                     List<Uri> carPhotos) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // Without coordinates, the trailing "?" in the path already holds the query, so car 42
            // gives base/api/park?carId=42.
            makeBookingRequest(carId, true, "/api/park?", null, null, carPhotos, coordinates, callback);
        });
    }

    /**
     * Sounds the horn; no photos or model, and the URL is not debug-logged.
     */
    @Override
    public void horn(String carId,
                     Coordinates coordinates,
                     ResponseCallback<CarBookingResponseData> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // With coordinates null, "/api/horn?" contains "?" but no "=", so carId follows with
            // no separator: base/api/horn?carId=42.
            makeBookingRequest(carId, false, "/api/horn?", null, null, null, coordinates, callback);
        });
    }

    /**
     * Starts the engine through the shared booking request; only carId and optional coordinates
     * are sent.
     */
    @Override
    public void startEngine(String carId,
                     Coordinates coordinates,
                     ResponseCallback<CarBookingResponseData> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // This path has no "?", so the first parameter opens the query. With coordinates:
            // base/api/startEngine?lat=..&lon=..&carId=42; without them:
            // base/api/startEngine?carId=42.
            makeBookingRequest(carId, false, "/api/startEngine", null, null, null, coordinates, callback);
        });
    }

    /**
     * Unlocks the car through the shared booking request, with the same URL rules as startEngine.
     */
    @Override
    public void unlock(String carId,
                     Coordinates coordinates,
                     ResponseCallback<CarBookingResponseData> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // The callback is checked here, on the executor, before makeBookingRequest runs on
            // that same thread.
            makeBookingRequest(carId, false, "/api/unlock", null, null, null, coordinates, callback);
        });
    }

    /**
     * Subclasses decide how each URI is read and added as a part to the multipart body; every
     * photo upload in this class goes through here.
     */
    protected abstract void addImages(MultipartBody.Builder bodyBuilder, List<Uri> imgs);

    /**
     * Protected and non-final, so a subclass can wrap or replace the booking flow; the default
     * forwards all arguments unchanged to makeBookingRequestStr.
     */
    protected void makeBookingRequest(String carId, boolean showVii, String str, String startpackId,
                                      String model, List<Uri> imgs,
                                      Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback) {
        makeBookingRequestStr(carId,showVii,str,startpackId,model,imgs,coordinates,callback);
    }

    /**
     * Runs synchronously on the current thread, which is the network executor for every caller
     * here. It builds the query string, a multipart body with images and a model part, posts it,
     * and maps the reply with CarBookingResponseData.Map.
     */
    private void makeBookingRequestStr(String carId, boolean showVii, String str, String startpackId,
                                      String model, List<Uri> imgs,
                                      Coordinates coordinates, ResponseCallback<CarBookingResponseData> callback) {
        // This second connectivity check runs on the executor. If the connection drops after the
        // caller-side check, the caller receives CONNECTION_LOST from here instead of a network
        // exception.
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        // str carries the path and any fixed query prefix, such as "/api/rent?ratePackId=", and
        // startpackId is pasted directly after it.
        String url = configRepository.getBaseUrl() + str;
        if (startpackId != null)
            url += startpackId;

        // Adds "?" when the URL has no query yet and "&" otherwise, so a path ending in "?" yields
        // "?&lat=".
        if (coordinates != null) {
            if (!url.contains("?"))
                url += "?";
            else
                url += "&";
            url += "lat=" + coordinates.latitude
                    + "&lon=" + coordinates.longitude;
        }

        // carId gets "&" only when a parameter with "=" is already present. A bare trailing "?"
        // therefore takes carId directly, and an empty or null carId adds nothing.
        if (!TextUtils.isEmpty(carId)) {
            if (!url.contains("?"))
                url += "?";
            else if (url.contains("="))
                url += "&";

            url += "carId=" + carId;
        }

        // The showVii flag decides whether the URL and model are written to the debug logger
        // before sending.
        if (showVii) {
            ApplicationDebugLogger.INSTANCE.logRequest(url, model);
        }


        Request.Builder builder = newRequestBuilder(url);

        // A fresh multipart builder per call; images, if any, are added before the model part.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        if (imgs != null)
            addImages(multipartBuilder, imgs);

        // A model part is added in both branches, "{}" when model is null. This also keeps the
        // body non-empty for horn, startEngine and unlock, which pass no images, since OkHttp
        // rejects a multipart body with no parts.
        Call call = okHttpClient.newCall(
                builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                        .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                        .method("POST", model != null ? multipartBuilder
                                .addFormDataPart("model", model)
                                .build() : multipartBuilder
                                .addFormDataPart("model", "{}")
                                .build())
                        .build());

        // The response body is always debug-logged for booking requests, whatever showVii was.
        String responseBody = processRequest(call, callback, true);
        if (responseBody != null) {
            try {
                // Parses a JSONObject first, so a non-object body becomes EXCEPTION_ERROR_CODE and
                // an analytics entry rather than reaching the caller.
                CarBookingResponseData responseData = CarBookingResponseData.Map(new JSONObject(responseBody));
                Log.d("lanvavex", "CarBookingResponseMessage: " + responseData.userMessage);
                onSuccess(responseData, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                analyticAggregator.logException(e, "Error while trying parse bookingRequest response");
            }
        }
    }

    /**
     * GETs /api/rates and parses the whole body into AvailableRates with a default Gson.
     */
    @Override
    public void getRates(ResponseCallback<AvailableRates> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String baseUrl = configRepository.getBaseUrl();
            String url = baseUrl + "/api/rates";

            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .method("GET", null)
                    .build();
            Call call = okHttpClient.newCall(request);

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    // A new default Gson per call, without the adapters of CarTicketData's or
                    // BackendServiceKt's instances.
                    AvailableRates availableRates = new GsonBuilder().create()
                            .fromJson(responseBody, AvailableRates.class);
                    // Gson returns null for an empty body; that case is turned into a
                    // JSONException so it takes the same error path as the catch below.
                    if (availableRates != null)
                        onSuccess(availableRates, callback);
                    else
                        throw new JSONException("Cannot parse json rates json");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse personalData response");
                }
            }
        });
    }

    /**
     * Fetches one page of order history; fromDate and toDate must be non-null, but empty strings
     * skip the matching filter.
     */
    public void getOrders(final int rowsOnPage,
                          final int page,
                          final String fromDate,
                          final String toDate,
                          final ResponseCallback<List<OrderShortInfo>> callback) {
        Utils.checkNonNull(callback);
        Utils.checkNonNull(fromDate);
        Utils.checkNonNull(toDate);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/orders";
            // For page 2 with 20 rows and both dates empty: base/profile/orders?page=2&count=20.
            // The dates are appended as given, without URL encoding.
            url += "?page=" + page + "&count=" + rowsOnPage;

            // Each filter is added only when non-empty, so the server sees no dateFrom or dateTo
            // parameter at all rather than an empty one.
            if (!fromDate.isEmpty())
                url += "&dateFrom=" + fromDate;
            if (!toDate.isEmpty())
                url += "&dateTo=" + toDate;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    List<OrderShortInfo> orders = new ArrayList<>();

                    // Orders are expected under data.rows; each row is mapped with
                    // OrderShortInfoMapper in server order.
                    JSONObject response = new JSONObject(responseBody);
                    JSONObject data = response.optJSONObject("data");
                    JSONArray rows = data.optJSONArray("rows");
                    // optJSONArray returns null when "rows" is missing; the loop assumes the array
                    // is present.
                    for (int i = 0; i < rows.length(); i++) {
                        orders.add(OrderShortInfoMapper.fromJson(rows.optJSONObject(i)));
                    }

                    Log.i("lanvavex", "Orders requested successful");
                    onSuccess(orders, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse OrderShortInfo response");
                }
            }
        });
    }

    /**
     * GETs a single order by id and parses it with BackendServiceKt's Gson. orderId is placed in
     * the path without encoding.
     */
    @Override
    public void getOrderDetails(final String orderId, final ResponseCallback<OrderDetails> callback) {
        Utils.checkNonNull(orderId);
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            // orderId becomes the last path segment, for example base/profile/orders/123.
            String url = configRepository.getBaseUrl() + "/profile/orders/" + orderId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                // Uses the Gson instance shared from BackendServiceKt, the same one getZones and
                // getBrandingSettings use.
                OrderDetails orders = BackendServiceKt.getGson()
                        .fromJson(responseBody, OrderDetails.class);
                Log.i("lanvavex", "Order details requested successful");
                onSuccess(orders, callback);
            }
        });
    }

    /**
     * GETs /api/cars and builds the car list by parsing each element of the "cars" array
     * separately with CarTicketData's Gson.
     */
    public void getCars(ResponseCallback<List<CarData>> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/api/cars";

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    List<CarData> cars = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // getJSONArray throws JSONException when "cars" is missing; that is caught
                    // below as a general exception.
                    JSONArray jsonCars = jsonObject.getJSONArray("cars");
                    if (jsonCars != null) {
                        for (int i = 0; i < jsonCars.length(); i++) {
                            // org.json's getString on an object element returns that element's
                            // JSON text, which Gson then parses into CarData.
                            String stringElement = jsonCars.getString(i);
                            CarData car = CarTicketData.getGson().fromJson(stringElement, CarData.class);
                            // An element that parses to null is skipped, so one bad entry shortens
                            // the list instead of failing the request.
                            if (car != null)
                                cars.add(car);
                        }
                    } else {
                        Log.e("lanvavex", getClass().getSimpleName() + ": cars == null");
                    }
                    onSuccess(cars, callback);
                } catch (Exception e) {
                    // The catch takes any Exception, so Gson syntax errors and org.json errors
                    // both end here.
                    Log.e("lanvavex", e.getMessage());
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse Cars response");
                }
            }
        });
    }

    /**
     * GETs /api/markers/; the body is a top-level JSON array, each element mapped to a Place.
     */
    public void getPlaces(ResponseCallback<List<Place>> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/api/markers/";

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    List<Place> places = new ArrayList<>();
                    // The whole body must be a JSON array here, unlike most endpoints, which
                    // return an object.
                    JSONArray jsonArray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Place place = PlaceMapper.fromJson(jsonObject);

                        places.add(place);
                    }
                    Log.i("lanvavex", "Places requested successful");
                    onSuccess(places, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse Places response");
                }
            }
        });
    }

    /**
     * GETs /api/zones/ and always delivers a non-null ZoneResponse on a 2xx reply.
     */
    public void getZones(ResponseCallback<ZoneResponse> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/api/zones/";

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                ZoneResponse zoneResponse = null;
                zoneResponse = BackendServiceKt.getGson().fromJson(responseBody, ZoneResponse.class);
                // Gson returns null for an empty body, so an empty default ZoneResponse is
                // delivered instead of null.
                if(zoneResponse == null)
                    zoneResponse = new ZoneResponse();
                Log.i("lanvavex", "Zone requested successful");
                onSuccess(zoneResponse, callback);
            }
        });
    }

    /**
     * GETs /api/fuelstations/list and maps each entry of the "FuelStations" array with
     * FuelStationData.Map.
     */
    public void getFuelstation(ResponseCallback<List<FuelStationData>> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/api/fuelstations/list";

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    List<FuelStationData> fuelStationData = new ArrayList<>();
                    JSONObject responseJson = new JSONObject(responseBody);
                    // The key is capitalized, FuelStations, unlike the lower-case keys of the
                    // other list endpoints.
                    JSONArray jsonFuelStations = responseJson.getJSONArray("FuelStations");
                    if (jsonFuelStations != null) {
                        for (int i = 0; i < jsonFuelStations.length(); i++) {
                            // Each element is cast to JSONObject. A non-object element throws
                            // ClassCastException, which the general catch below handles, and Map
                            // returning null skips that entry.
                            FuelStationData model = FuelStationData.Map((JSONObject) jsonFuelStations.get(i));
                            if (model != null)
                                fuelStationData.add(model);
                        }
                    } else {
                        Log.e("lanvavex", getClass().getSimpleName() + ": cars == null");
                    }
                    onSuccess(fuelStationData, callback);
                } catch (Exception e) {
                    Log.e("lanvavex", e.getMessage());
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse Cars response");
                }
            }
        });
    }

    /**
     * GETs refueling details for a car at an optional position and delivers the nested "response"
     * object as RefuelingInfo.
     */
    public void startRefueling(String carId,
                               Coordinates coordinates,
                               ResponseCallback<RefuelingInfo> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/api/startRefueling/";

            // The base path has no "?", so the coordinates open the query when present.
            if (coordinates != null) {
                if (!url.contains("?"))
                    url += "?";
                else
                    url += "&";
                url += "lat=" + coordinates.latitude
                        + "&lon=" + coordinates.longitude;
            }

            // carId uses "&" after coordinates and "?" otherwise. For car 42 with no position:
            // base/api/startRefueling/?carId=42.
            url += (url.contains("?") ? "&" : "?") + "carId=" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject response = jsonObject.optJSONObject("response");

                    // The nested object is turned back into text so Gson can map it; optJSONObject
                    // yields null when "response" is missing.
                    RefuelingInfo refuelingInfo = new Gson().fromJson(response.toString(), RefuelingInfo.class);
                    onSuccess(refuelingInfo, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse RefuelingInfo response");
                }
            }
        });
    }

    /**
     * GETs /profile/bankcards and maps each entry of the top-level "rows" array through
     * BankCardMapper.
     */
    public void getBankCards(ResponseCallback<List<BankCard>> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/profile/bankcards";

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    List<BankCard> bankCardIds = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // getJSONArray throws when "rows" is missing, which reaches the JSONException
                    // catch below.
                    JSONArray rows = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject obj = rows.getJSONObject(i);

                        BankCard bankCard = BankCardMapper.fromJson(obj);
                        bankCardIds.add(bankCard);
                    }

                    Log.i("lanvavex", "Bank cards requested successful");
                    onSuccess(bankCardIds, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse Places response");
                }
            }
        });
    }

    /**
     * Deletes a saved card with an HTTP DELETE carrying the card id in the path; the delivered
     * Boolean says whether the server answered result "ok".
     */
    @Override
    public void removeBankCard(BankCard bankCard, ResponseCallback<Boolean> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/card/";

            // mId is appended to the path as is, for example base/profile/card/abc.
            url += bankCard.mId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            // DELETE with a null body, which OkHttp accepts for this method.
            builder.method("DELETE", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String result = jsonObject.optString("result");
                    // The comparison is exact and case-sensitive. Any other result, including a
                    // missing one (optString gives ""), is delivered as false through onSuccess,
                    // not as an error.
                    onSuccess(result.equals("ok"), callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse API_REMOVE_CARD response");
                }
            }
        });
    }

    /**
     * Marks a card as the default payment card; the id goes in both the path and the body.
     */
    @Override
    public void makeBankCardDefault(BankCard bankCard, ResponseCallback<Boolean> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/card/makedefault/";

            url += bankCard.mId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            // The request body is the raw id string sent with the JSON media type, not a JSON
            // object.
            builder.method("POST", RequestBody.create(MEDIA_TYPE_APP_JSON, bankCard.mId));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String result = jsonObject.optString("result");
                    // Same exact "ok" check as removeBankCard: a different result is a successful
                    // false, not an error.
                    onSuccess(result.equals("ok"), callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse API_MAKE_CARD_DEFAULT response");
                }
            }
        });
    }

    /**
     * POSTs an empty JSON-typed body to /profile/makezerobalance. Both the request URL and the
     * response body go to the debug logger.
     */
    @Override
    public void makeZeroBalance(ResponseCallback<Unit> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/profile/makezerobalance";
            // This overload logs only the URL, since there is no model to record.
            ApplicationDebugLogger.INSTANCE.logRequest(url);

            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .method("POST", RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, ""))
                    .build();
            Call call = okHttpClient.newCall(request);
            // The true flag logs the response body, which helps trace balance changes.
            String responseBody = processRequest(call, callback, true);
            if (responseBody != null) {
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    String result = responseJson.optString("result");
                    // Unlike the bank-card calls, this check ignores case, so "ok", "Ok" and "OK"
                    // all succeed.
                    if (result.equalsIgnoreCase("Ok")) {
                        onSuccess(Unit.INSTANCE, callback);
                    } else {
                        // A result other than ok is passed to the caller as the error message with
                        // code 0; a missing result arrives as an empty message.
                        onDataNotAvailable(0, result, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    analyticAggregator.logException(e, "Error while trying parse API_MAKE_ZERO_BALANCE response " + responseBody);
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                }
            }
        });
    }

    /**
     * Registers the device's push instance id with the backend, tagged with the Android OS type.
     */
    public void registerPushToken(final String iidToken, final ResponseCallback<Unit> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/firebase/iidtoken";
            Request.Builder builder = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
            // The JSON body is built after the request builder but before the method is set, so a
            // build failure returns without sending anything.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("InstanceId", iidToken);
                jsonObject.put("DeviceOs", "Android");
            } catch (JSONException e) {
                e.printStackTrace();
                analyticAggregator.logException(e,
                        getClass().getSimpleName() + " Error when creating json token object");
                // This error path calls the callback directly on the executor thread instead of
                // going through onDataNotAvailable and postOnUi.
                callback.onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null);
                return;
            }
            Call call = okHttpClient.newCall(
                    builder.method("POST",
                            RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, jsonObject.toString()))
                            .build());
            // Any 2xx response counts as registered; the body is not read.
            if (processRequest(call, callback) != null) {
                onSuccess(Unit.INSTANCE, callback);
            }
        });
    }

    /**
     * Mirror of registerPushToken against the remove endpoint, with the same body shape.
     */
    public void unregisterPushToken(String iidToken, final ResponseCallback<Unit> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/firebase/iidtoken/remove";

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("InstanceId", iidToken);
                jsonObject.put("DeviceOs", "Android");
            } catch (JSONException e) {
                e.printStackTrace();
                analyticAggregator.logException(e,
                        getClass().getSimpleName() + " Error when creating json token object");
                // As in registerPushToken, this failure reaches the callback on the executor
                // thread, not through postOnUi.
                callback.onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null);
                return;
            }

            // The body is created before the request, unlike registerPushToken, but the content
            // and media type are the same.
            RequestBody body = RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, jsonObject.toString());
            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .method("POST", body)
                    .build();
            Call call = okHttpClient.newCall(request);
            if (processRequest(call, callback) != null) {
                onSuccess(Unit.INSTANCE, callback);
            }
        });
    }

    /**
     * Redeems a voucher code and delivers the new balance and enrolled bonuses as strings.
     */
    public void activateVoucher(final String code, final ResponseCallback<VoucherActivationResult> callback) {
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            String url = configRepository.getBaseUrl() + "/voucher";

            Request.Builder builder = newRequestBuilder(url);


            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            // JSONObject.quote escapes the code and wraps it in double quotes, so code ABC sends
            // {code: "ABC"} with the key left unquoted.
            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, "{code: " + JSONObject.quote(code) + "}"));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                try {
                    VoucherActivationResult voucherActivationResult = new VoucherActivationResult();

                    JSONObject jsonObject = new JSONObject(responseBody);

                    // optString gives an empty string for a missing key, so either field can be
                    // empty on a successful redemption.
                    voucherActivationResult.mBalance = jsonObject.optString("balance");
                    voucherActivationResult.mEnrollBonuses = jsonObject.optString("enrollBonuses");

                    onSuccess(voucherActivationResult, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    analyticAggregator.logException(e, "Error while trying parse API_VOUCHER response");
                }
            }
        });
    }

    /**
     * Fetches the custom menu definition for a locale and delivers the raw body text without
     * parsing it.
     */
    @Override
    public void getCustomItemJson(String locale, ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            // The locale is appended directly after the RestApi.API_CUSTOM_MENU path constant.
            String url = configRepository.getBaseUrl() + API_CUSTOM_MENU + locale;

            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .method("GET", null)
                    .build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                // The caller receives the body exactly as sent and does its own parsing.
                onSuccess(responseBody, callback);
            }
        });
    }

    /**
     * GETs branding settings, sending the current translation-table hash, and installs any
     * translation table the reply contains before delivering BrandingInfo.
     */
    public void getBrandingSettings(ResponseCallback<BrandingInfo> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // The hash lets the server tell which translations the app already has; the table
            // field may then be absent from the reply.
            String url = configRepository.getBaseUrl() + "/branding/settings?" + "translationTableHash=" + TranslationTable.INSTANCE.getTranslationTableHash();

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                BrandingInfo brandingInfo = BackendServiceKt.getGson().fromJson(responseBody, BrandingInfo.class);
                if (brandingInfo != null) {
                    Log.i("lanvavex", "Branding settings requested successful");
                    // TranslationTable is updated on the executor thread before onSuccess is
                    // posted, so the callback already sees the new strings.
                    if (brandingInfo.getTranslationTable() != null)
                        TranslationTable.INSTANCE.setData(brandingInfo.getTranslationTable());
                    onSuccess(brandingInfo, callback);
                } else {
                    // A body that Gson parses to null gives error code 1 with no message, and it
                    // is recorded with writeLog rather than logException.
                    onDataNotAvailable(1, null, callback);
                    analyticAggregator.writeLog("Error while trying parse BrandingInfo response");
                }
            }
        });
    }

    /**
     * GETs a payment page URL for the mobile flow and delivers the raw body, so the caller
     * receives whatever text the server returns.
     */
    public void getPaymentUrl(Coordinates coordinates, ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // The base URL already has a query (isMobile=true), so the coordinate step below
            // always takes the "&" branch.
            String url = configRepository.getBaseUrl() + "/payments/paymentUrl?isMobile=true";

            if (coordinates != null) {
                if (!url.contains("?"))
                    url += "?";
                else
                    url += "&";
                url += "lat=" + coordinates.latitude
                        + "&lon=" + coordinates.longitude;
            }

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("GET", null);

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody, callback);
            }
        });
    }

    /**
     * Fetches a captcha image. This is the only request here that does not use processRequest, so
     * it stores no session cookie and raises no popups; it pulls the captcha key from Set-Cookie
     * itself.
     */
    @Override
    public void getCaptcha(ResponseCallback<CaptchaModel> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/captcha/image";

            Request.Builder builder = newRequestBuilder(url);

            // The push token is sent as the LanvaVex-FcmId header on this request only.
            String fcmToken = userSettingsRepository.getPushToken();
            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .addHeader("LanvaVex-FcmId", fcmToken);

            builder.method("GET", null);

            Request request = builder.build();
            // Everything from execute() on is inside one try, so network, body and header failures
            // all become EXCEPTION_ERROR_CODE.
            try {
                Response response = okHttpClient.newCall(request).execute();
                // The body is read fully as bytes before the status is checked; on a non-2xx
                // status these bytes are discarded.
                byte[] image = response.body().bytes();
                String captchaKey = "";
                if(response.isSuccessful()){
                    // Each Set-Cookie is split on "=". For "captcha_key=k1; Path=/" the parts are
                    // captcha_key, "k1; Path" and "/", and the key is the text before the first
                    // ";", k1.
                    for (String setCookie : response.headers("Set-Cookie")) {
                        String[] sessid = setCookie.split("=");
                        if(sessid.length > 0){
                            if ("captcha_key".equals(sessid[0])){
                                // When several captcha_key cookies arrive, the last one wins; when
                                // none arrives, the key stays empty.
                                captchaKey = sessid[1].split(";")[0].trim();
                            }
                        }
                    }
                    onSuccess(new CaptchaModel(captchaKey, image), callback);
                } else {
                    // A non-2xx status is reported as code 2, the same code processRequest uses
                    // for a failed response with no usable message.
                    onDataNotAvailable(2, null, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached on I/O failure or an unreadable response; the callback receives no
                // message.
                onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
            }
        });
    }

    /**
     * Overload for calls whose response bodies should not reach the debug logger.
     */
    private String processRequest(Call call, final ResponseCallback callback) {
        return processRequest(call, callback, false);
    }

    /**
     * Executes the call synchronously and returns the body of a 2xx reply. Otherwise it reports
     * exactly one error to the callback and returns null, so callers treat null as "already
     * reported". It also stores session cookies and shows popup notifications.
     */
    protected String processRequest(Call call, final ResponseCallback callback,
                                    boolean logResponseBody) {
        String responseBody = null;
        try {

            Log.i("lanvavex", getClass().getSimpleName() + " process request to network: " + call.request().url().encodedPath());
            Response response = call.execute();
            // The body is read as text before the status is checked, so error replies can still
            // supply a message; string() reads the whole body and closes it.
            responseBody = response.body().string();
            // When enabled, the full URL, HTTP status and body are written to the debug logger,
            // for failures as well as successes.
            if (logResponseBody) {
                ApplicationDebugLogger.INSTANCE.logResponse(call.request().url().toString(),
                        response.code(), responseBody);
            }


            // Cookies are stored from every reply, including error replies, so a server can rotate
            // the session in a 4xx response too.
            for (String setCookie : response.headers("Set-Cookie")) {
                String[] sessid = setCookie.split("=");
                if (sessid.length > 0) {
                    if ("sessid".equals(sessid[0])) {
                        try {
                            // For "sessid=abc; Path=/" this yields abc: the second "="-separated
                            // part, cut at the first ";" and trimmed.
                            String newSessionId = sessid[1].split(";")[0].trim();
                            // A session id different from the stored one resets the sign-up chat
                            // in-progress flag before the new id is saved.
                            if (!newSessionId.equals(userSettingsRepository.getSessionId()))
                                userSettingsRepository.setIsSignupChatInProgress(false);
                            userSettingsRepository.setSessionId(newSessionId);
                        } catch (Exception e) {
                            Log.e("lanvavex", e.getMessage());
                            analyticAggregator.logException(e,
                                    "Error while trying userSettingsRepository.setSessionId() after "+call.request().url().encodedPath());
                        }
                        continue;
                    } else if ("registrationSession".equals(sessid[0])) {
                        try {
                            // The registration session is stored so signUp and
                            // registerPotentialClient can return it in their Cookie headers.
                            String newSessionId = sessid[1].split(";")[0].trim();
                            userSettingsRepository.setRegistrationSession(newSessionId);
                        } catch (Exception e) {
                            Log.e("lanvavex", e.getMessage());
                            analyticAggregator.logException(e,
                                    "Error while trying userSettingsRepository.setRegistrationSession() after "+call.request().url().encodedPath());
                        }
                    }
                }
            }

            // Non-2xx handling: the reply's JSON "message" and status code together choose the
            // error code and text.
            if (!response.isSuccessful()) {
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject jsnObj = new JSONObject(responseBody);
                        final String message = jsnObj.optString("message");
                        Log.d("lanvavex", "Response message " + message);
                        // For example, 403 with {"message":"Blocked"} gives code 2 with "Blocked",
                        // and 400 with {"message":"Bad data"} gives code 0 with "Bad data".
                        if (!TextUtils.isEmpty(message) && response.code() == 403) {
                            onDataNotAvailable(2, message, callback);
                        } else if (!TextUtils.isEmpty(message) &&
                                response.code() != 401 && response.code() != 403 && response.code() != 423) {
                            onDataNotAvailable(0, message, callback);
                        } else {
                            // Reached for 401 or 423 with a message, or for any status whose JSON
                            // has no message; the text is dropped and code 2 is sent.
                            onDataNotAvailable(2, null, callback);
                        }
                    } catch (Exception ex) {
                        Log.e("lanvavex", ex.getMessage());
                        // An error body that is not JSON gives EXCEPTION_ERROR_CODE instead of 2.
                        onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
                    }
                } else {
                    // An empty error body also gives code 2 with no message.
                    onDataNotAvailable(2, null, callback);
                }
                // Clearing the body here also keeps the popup step below from running for error
                // replies.
                responseBody = null;
            }
        } catch (Exception error) {
            Log.w("lanvavex", getClass().getSimpleName()+" Could not complete request to url '" +
                    call.request().url().toString() + "': " + error.getMessage());
            // Network failures, timeouts and a missing body land here; the URL and message are
            // only logged as a warning.
            onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, null, callback);
            responseBody = null;
        }

        // Popup notifications delivered with the user payload are shown on the map screen
        try{
            Log.i("ShowPopup","if (!TextUtils.isEmpty(responseBody)) {");
            // Runs only for a 2xx body, after cookies are stored and before the caller gets the
            // result.
            if(!TextUtils.isEmpty(responseBody)){
                JSONObject event = new JSONObject(responseBody);

                // Notifications are read from the top-level user object's notifications array; a
                // reply without them just skips this step.
                JSONObject user = event.optJSONObject("user");
                Log.i("ShowPopup","if (user != null) {");
                if(user != null){
                    Log.i("ShowPopup","JSONArray notifications = user.optJSONArray(\"notifications\");");
                    JSONArray notifications = user.optJSONArray("notifications");
                    if(notifications != null){
                        Log.i("ShowPopup","for (int i = 0; i < notifications.length(); i++) {");
                        for(int i = 0; i<notifications.length(); i++){
                            Log.i("ShowPopup","JSONObject n = notifications.getJSONObject(i);");
                            // getJSONObject and getString throw when an entry or key is missing;
                            // the outer catch then ends the loop, skipping the remaining
                            // notifications.
                            JSONObject n = notifications.getJSONObject(i);
                            Log.i("ShowPopup","if (n == null) continue;");
                            if(n == null) continue;
                            Log.i("ShowPopup","String message = n.getString(\"message\");");
                            final String message = n.getString("message");
                            Log.i("ShowPopup","if (TextUtils.isEmpty(message)) continue;");
                            if(TextUtils.isEmpty(message)) continue;
                            Log.i("ShowPopup","String notificationType = n.getString(\"notificationType\");");
                            String notificationType = n.getString("notificationType");
                            Log.i("ShowPopup","if (!\"ShowPopup\".equals(notificationType)) continue;");
                            // Only entries whose notificationType is exactly ShowPopup and whose
                            // message is non-empty are shown; other types are skipped.
                            if(!"ShowPopup".equals(notificationType))
                                continue;
                            Log.i("ShowPopup","MapActivity.mapActivity.runOnUiThread(new Runnable() {");
                            // The popup is posted to the static map activity's UI thread. If that
                            // reference is null, the resulting exception is caught below and the
                            // rest of the list is skipped.
                            MapActivity.mapActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        Log.i("ShowPopup","ShowUrlService.showUrl((FragmentActivity) MapActivity.mapActivity, message);");
                                        Log.i("ShowPopup","message=="+message);
                                        // The notification message is handed to ShowUrlService as
                                        // what to show; its exceptions are caught on the UI thread
                                        // so they cannot crash the app.
                                        ShowUrlService.showUrl(MapActivity.mapActivity, message);
                                    }catch (Exception ee){
                                        Log.e("lanvavex", ee.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }catch (Exception e){
            // Popup failures are only logged, and they never change the returned body or the
            // callback outcome.
            Log.e("lanvavex", e.getMessage());
        }

        // null here always means the callback has already received an error.
        return responseBody;
    }

    /**
     * Results are delivered through postOnUi, so callbacks run on the UI thread even though the
     * request ran on the executor.
     */
    protected <T> void onSuccess(final T data, final ResponseCallback<T> callback) {
        networkExecutor.postOnUi(() -> callback.onSuccess(data));
    }

    /**
     * The single path for posting errors. The codes used in this class are CONNECTION_LOST,
     * EXCEPTION_ERROR_CODE, 0 for messages meant for the user, and 1 or 2 for other failures.
     */
    protected void onDataNotAvailable(final int errorCode, final String errMessage,
                                      final ResponseCallback callback) {
        networkExecutor.postOnUi(() -> callback.onDataNotAvailable(errorCode, errMessage));
    }

    /**
     * Runs a car inspection with an empty POST, carId in the query and optional position, and maps
     * the reply with CarBookingResponseData.Map from the raw text.
     */
    @Override
    public void inspect(String carId, ResponseCallback<CarBookingResponseData> callback, Coordinates coordinates) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            // carId always opens the query here, so the coordinates follow with "&":
            // base/api/inspect?carId=42&lat=..&lon=...
            String url = configRepository.getBaseUrl() + "/api/inspect?carId=" + carId;
            if (coordinates != null)
                url += "&lat=" + coordinates.latitude + "&lon=" + coordinates.longitude;
            ApplicationDebugLogger.INSTANCE.logRequest(url);

            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""))
                    .build();

            // Like getSessionData, this uses a derived client with a 10-second read timeout,
            // sharing the base client's pool.
            final OkHttpClient httpClient = okHttpClient.newBuilder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            Call call = httpClient.newCall(request);

            String responseBody = processRequest(call, callback, true);
            if (responseBody != null) {
                // Uses the String overload of Map, so no JSONException handling surrounds this
                // line, unlike makeBookingRequestStr.
                CarBookingResponseData responseData = CarBookingResponseData.Map(responseBody);
                onSuccess(responseData, callback);
            }
        });
    }

    /**
     * Toggles a rate multiplier. The parsed UserData is posted through onSuccess; a failure is
     * reported once, by processRequest.
     */
    public void setMultiplier(String multiplierId, boolean isActive, final ResponseCallback<UserData> resp) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, resp);
            return;
        }

        networkExecutor.execute(() -> {
            // The flag is sent as the text "true" or "false".
            String sActive = isActive ? "true" : "false";

            // For multiplier m1 switched on:
            // base/api/switchRateMultiplierUsage?rateMultiplierId=m1&active=true, with the id not
            // URL-encoded.
            String url = configRepository.getBaseUrl() +
                    "/api/switchRateMultiplierUsage?" +
                    "rateMultiplierId=" + multiplierId +
                    "&active=" + sActive;

            Request request = newRequestBuilder(url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                    .method("POST", RequestBody.create(MEDIA_TYPE_TEXT_PLAIN, ""))
                    .build();

            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, resp);
            if (responseBody != null) {
                // The whole reply is parsed as UserData, unlike sendCarPhotos, which reads a
                // nested "user" field.
                onSuccess(CarTicketData.getGson().fromJson(responseBody, UserData.class), resp);
            }
        });
    }

    /**
     * Same phone-and-SMS-code body as smsSignIn, sent to /profile/signin/import, and delivered as
     * SessionData. A new session cookie is stored by processRequest.
     */
    public void importDB(String phoneNumber, String smsCode, final ResponseCallback<SessionData> callback) {
        Utils.checkNonNull(phoneNumber);
        Utils.checkNonNull(callback);

        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {

            // The same version and OS query pair as the other sign-in calls is appended to the
            // import path.
            String url = configRepository.getBaseUrl() + "/profile/signin/import";
            url = url + "?appVersion=5322&osType=android";

            JSONObject modelJson = new JSONObject();
            try {
                modelJson.put("PhoneNumber", phoneNumber);
                modelJson.put("SmsCode", smsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Call call = okHttpClient.newCall(
                    newRequestBuilder(url)
                            .addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                            .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                            .method("POST",
                                    RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, modelJson.toString()))
                            .build());

            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                // Parsed with CarTicketData's Gson like the other SessionData responses, so all
                // sign-in paths produce the same model.
                SessionData sessionData = CarTicketData.getGson().fromJson(responseBody, SessionData.class);
                onSuccess(sessionData, callback);
            }
        });
    }

    /**
     * Admin control for car availability. All the admin methods below POST an empty text/plain
     * body to /admin/car/control/... with carId in the path and deliver the raw reply text.
     */
    @Override
    public void adminSetCarAvailable(final String carId, final boolean isAvailable, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            // The boolean is written as text: car 42 made unavailable gives
            // .../changeAvaliability/42?isAvaliable=false, spelled as the server path and
            // parameter expect.
            String url = configRepository.getBaseUrl() + "/admin/car/control/changeAvaliability/" + carId + "?isAvaliable=" + isAvailable;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
               onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin remote lock; POSTs to /admin/car/control/lock/{carId} and returns the body unparsed.
     */
    @Override
    public void adminLock(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/lock/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin remote unlock on the control path, separate from the customer unlock, which goes
     * through makeBookingRequest.
     */
    @Override
    public void adminUnlock(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/unlock/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin block; the request goes to the immobilize control path for the car.
     */
    @Override
    public void adminBlock(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/immobilize/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin unblock; the request goes to the mobilize control path, reversing adminBlock.
     */
    @Override
    public void adminUnblock(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/mobilize/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin switch to drive mode; the request goes to the rent control path for the car.
     */
    @Override
    public void adminSwitchToDrive(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/rent/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin switch to park mode; the request goes to the park control path for the car.
     */
    @Override
    public void adminSwitchToPark(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/park/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin finish of the current order on the car; the request goes to the finishRent control
     * path, with no photos, condition or position, unlike the customer finishRent.
     */
    @Override
    public void adminFinishOrder(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/finishRent/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin horn; the request goes to the horn control path with no coordinates, unlike the
     * customer horn.
     */
    @Override
    public void adminBeep(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/horn/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }

    /**
     * Admin battery unlock; the request goes to the unlockBattery control path, and the raw body
     * is delivered as the result.
     */
    @Override
    public void adminUnlockBattery(final String carId, final ResponseCallback<String> callback) {
        if (!networkConnectivityService.isConnected()) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback);
            return;
        }

        networkExecutor.execute(() -> {
            Utils.checkNonNull(callback);

            String url = configRepository.getBaseUrl() + "/admin/car/control/unlockBattery/" + carId;

            Request.Builder builder = newRequestBuilder(url);

            builder.addHeader("Cookie", "sessid=" + userSettingsRepository.getSessionId())
                    .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));

            builder.method("POST", RequestBody.create(RestApi.MEDIA_TYPE_TEXT_PLAIN, ""));

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            String responseBody = processRequest(call, callback);
            if (responseBody != null) {
                onSuccess(responseBody,callback);
            }
        });
    }
}
