/*
 * Implements the app's HTTP backend on top of BackendService: every call checks connectivity,
 * builds an OkHttp request against configRepository.baseUrl with a session cookie and an
 * Accept-Language header, and runs it on networkExecutor. Callback-style results are turned into
 * RxJava Singles of Result by createSingleWithResponseCallback or by inline Single.create blocks.
 * Typed endpoints go from callApiPayloadBody or callApiRequestBody through callApi and
 * processRequest to a Gson parse, and then to onSuccess or onDataNotAvailable. Several endpoints
 * repeat this pipeline inline with their own query strings. A shared lazy Gson with Joda time and
 * lock converters handles all JSON, and uploaded images are scaled before they are sent.
 */
package online.lanvavex.app.data.net

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import online.lanvavex.app.ApplicationDebugLogger
import online.lanvavex.app.DataModels.AdvertisingRequest
import online.lanvavex.app.DataModels.AvailableRates
import online.lanvavex.app.DataModels.BuyTicketResponse
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.LockParameters
import online.lanvavex.app.DataModels.RentByQrResponse
import online.lanvavex.app.DataModels.SwitchInsuranceResponse
import online.lanvavex.app.DataModels.SwitchTariffResponse
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.addbankcard.CardBody
import online.lanvavex.app.DataModels.addbankcard.CardResponse
import online.lanvavex.app.DataModels.chat.AnswerBody
import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.DataModels.post3ds.Post3DsBody
import online.lanvavex.app.DataModels.post3ds.Post3DsResponse
import online.lanvavex.app.DataModels.radar.PutRadarResponse
import online.lanvavex.app.DataModels.radar.UserCarRadar
import online.lanvavex.app.Utils
import online.lanvavex.app.asRequestBody
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.NetworkConnectivityService
import online.lanvavex.app.data.executor.NetworkExecutor
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.toMediaTypeOrNull
import online.lanvavex.app.toRequestBody
import online.lanvavex.app.utils.ImageUtils
import online.lanvavex.app.utils.KotlinUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.joda.time.format.ISODateTimeFormat
import org.json.JSONException
import org.json.JSONObject

/**
 * Concrete backend client; the connectivity service, repositories, executor, analytics and image
 * helpers are handed to BackendService and used from there as networkConnectivityService,
 * configRepository, userSettingsRepository, networkExecutor, analyticAggregator and imageUtils.
 */
class BackendServiceKt(
    context: Context?,
    networkConnectivityService: NetworkConnectivityService,
    configRepository: ConfigRepository,
    userSettingsRepository: UserSettingsRepository,
    networkExecutor: NetworkExecutor,
    aggregator: AnalyticAggregator?,
    utils: ImageUtils?
) :
    BackendService(context, networkConnectivityService, configRepository, userSettingsRepository, networkExecutor, aggregator, utils) {

    /**
     * Read and write each allow 60 seconds, for slow uploads and responses. The connect timeout is
     * left at OkHttp's default.
     */
    override fun newOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * OkHttp's url() throws IllegalArgumentException for text it cannot parse as an HTTP URL. That
     * exception is wrapped in UrlException so the message carries the offending URL.
     */
    override fun newRequestBuilder(url: String): Request.Builder {
        return try {
            newBuilder().url(url)
        } catch (e: IllegalArgumentException) {
            throw UrlException("builder failed for url '$url'", e)
        }
    }

    /**
     * Joda's getOffset returns milliseconds for the current instant, so DST is taken into account.
     * Dividing by 3,600,000 gives hours as a float: 10,800,000 ms becomes "3.0", and a +5:30 zone
     * (19,800,000 ms) becomes "5.5".
     */
    override fun getGmtOffset(): String
        {
            val gmtOffset = DateTimeZone.getDefault().getOffset(DateTime.now())
            return (gmtOffset / 3600000f).toString()
        }

    /**
     * Shared request pipeline. url is a path appended to configRepository.baseUrl, and method's
     * enum name becomes the HTTP verb. processResponseBody runs on the executor thread only when
     * processRequest yields a non-null body string.
     */
    fun callApi(
        url: String,
        method: Method,
        body: RequestBody?,
        responseCallback: RestApi.ResponseCallback<*>,
        processResponseBody: (response: String) -> Unit,
        logResponse: Boolean = false
    ) {
        // The connectivity check runs on the caller's thread, so the CONNECTION_LOST error reaches
        // the callback synchronously, before any executor work.
        if (!networkConnectivityService.isConnected) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, responseCallback)
            if (logResponse) {
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            }
        } else {
            networkExecutor.execute {
                // Locale text such as "en_US" is rewritten to "en-US" for the header, the form
                // that Accept-Language uses.
                var currentLocale = Locale.getDefault()
                val request = newRequestBuilder(configRepository.baseUrl + url)
                    .addHeader("Cookie", "sessid=" + userSettingsRepository.sessionId)
                    .addHeader("Accept-Language", currentLocale.toString().replace("_", "-"))
                    .method(method.toString(), body).build()

                // processRequest reports transport or HTTP failures to responseCallback itself.
                // The let block handles only a body that came back.
                processRequest(okHttpClient.newCall(request), responseCallback, logResponse)?.let { response ->
                    KotlinUtils.log("url: $url, response: $response")
                    processResponseBody(response)
                }
            }
        }
    }

    /**
     * Serializes a Payload with the shared gson. An empty result is logged as a GsonException but
     * still sent; only a null JSON string yields a null body. When given, log receives the JSON
     * text before the body is built.
     */
    fun <T : Payload> payloadToRequestBody(payload: T, log: ((json: String?) -> Unit)? = null): RequestBody? {
        val json = gson.toJson(payload)

        if (json.isNullOrEmpty()) {
            KotlinUtils.logException(
                GsonException(
                    "body: $payload, json: $json"
                )
            )
        }
        log?.invoke(json)
        return json?.toRequestBody(RestApi.MEDIA_TYPE_APP_JSON)
    }

    /**
     * Inline and reified so that U reaches callApiRequestBody as a real type and the TypeToken
     * there keeps the full generic type.
     */
    private inline fun <T : Payload, reified U> callApiPayloadBody(
        url: String,
        method: Method,
        payload: T,
        logResponse: Boolean = false
    ): Single<Result<U>> {
        // The log lambda ignores the JSON and writes only the URL, and only when logResponse is
        // set.
        val requestBody = payloadToRequestBody(payload) {
            if (logResponse) {
                KotlinUtils.log("request: $url")
            }
        }
        return callApiRequestBody(url, method, requestBody, logResponse)
    }

    /**
     * Card data is sent with PUT, with logging enabled.
     */
    override fun addBankCard(cardBody: CardBody): Single<Result<CardResponse>> =
        callApiPayloadBody<CardBody, CardResponse>("/profile/card/", Method.PUT, cardBody, true)

    override fun post3Ds(cardBody: Post3DsBody): Single<Result<Post3DsResponse>> =
        callApiPayloadBody<Post3DsBody, Post3DsResponse>("/profile/card3ds/", Method.POST, cardBody, true)

    /**
     * Radar parameters are sent with PUT; logging stays off by default.
     */
    override fun putRadar(carRadarParams: UserCarRadar.CarRadarParams): Single<Result<PutRadarResponse>> =
        callApiPayloadBody<UserCarRadar.CarRadarParams, PutRadarResponse>("/profile/radar", Method.PUT, carRadarParams)

    /**
     * Marker interface: only types implementing it can go through payloadToRequestBody,
     * callApiPayloadBody and callApiString.
     */
    interface Payload

    private class GsonException(message: String) : Exception(message)

    /**
     * Adapts the callback API to a Single. Both outcomes are emitted through emitter.onSuccess, so
     * subscribers see failures as Result.Error values rather than Single errors. The Single is
     * cold: action, and therefore the request, runs once per subscription.
     */
    private fun <T> createSingleWithResponseCallback(action: (RestApi.ResponseCallback<T>) -> Unit): Single<Result<T>> {
        return Single.create<Result<T>> { emitter ->
            action(object : RestApi.ResponseCallback<T> {
                override fun onSuccess(data: T) {
                    emitter.onSuccess(Result.Success(data))
                }

                override fun onDataNotAvailable(errorCode: Int, error: String?) {
                    emitter.onSuccess(
                        Result.Error(errorCode, error)
                    )
                }
            })
        }
    }

    /**
     * T must be reified. Without it, TypeToken<T> would capture only the erased type variable, and
     * Gson could not build the concrete response class.
     */
    private inline fun <reified T> callApiRequestBody(
        url: String,
        method: Method,
        body: RequestBody? = null,
        logResponse: Boolean = false
    ): Single<Result<T>> =
        createSingleWithResponseCallback { responseCallback ->
            callApi(url,
                method,
                body,
                responseCallback,
                {
                    // The parsed object is passed to the base onSuccess together with the same
                    // callback, which completes the Single created above.
                    onSuccess(
                        gson.fromJson<T>(
                            it,
                            object : TypeToken<T>() {}.type
                        ),
                        responseCallback
                    )
                },
                logResponse
            )
        }

    /**
     * radarId is put into the path as is, and the request has no body.
     */
    override fun deleteRadar(radarId: String): Single<Result<PutRadarResponse>> =
        callApiRequestBody("/profile/radar/$radarId", Method.DELETE)

    override fun getSignupConversation(): Single<Result<ChatRegistrationResponse>> =
        callApiRequestBody("/api/signup/conversation", Method.GET)

    /**
     * Sends a multipart form: the answer JSON goes in the "model" part and each image goes in a
     * part named by its ImageData.partName. As in payloadToRequestBody, empty JSON is logged but
     * still sent.
     */
    override fun postSignupAnswer(answerBody: AnswerBody, images: List<ImageData>): Single<Result<AnswerResponse>> {
        val json = gson.toJson(answerBody)
        if (json.isNullOrEmpty()) {
            KotlinUtils.logException(
                GsonException(
                    "body: $answerBody, json: $json"
                )
            )
        }
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("model", json)
        // Images are scaled, or sent as originals on IOException, before the form is built, so
        // this work runs on the calling thread.
        addImagesNamed(builder, images)
        return callApiRequestBody("/api/signup/answer", Method.POST, builder.build())
    }

    /**
     * An empty body with a JSON media type is passed because OkHttp requires a non-null body for
     * POST.
     */
    override fun switchInsurance(): Single<Result<SwitchInsuranceResponse>> =
        callApiRequestBody("/api/insurance/switch", Method.POST, "".toRequestBody("application/json".toMediaTypeOrNull()), true)


    /**
     * Like callApiRequestBody, but the raw response text is passed to the callback without
     * parsing. Logging is always on, and a null payload sends no body.
     */
    private fun <T : Payload> callApiString(
        url: String,
        method: Method,
        body: T? = null
    ): Single<Result<String>> =
        createSingleWithResponseCallback { callback ->
            callApi(url, method, body?.let { payloadToRequestBody(it) }, callback, { response ->
                callback.onSuccess(response)
            }, true)
        }


    /**
     * The same pipeline as callApi, written inline. The organization id goes in the query string
     * and the POST body is empty. The Single always completes with Result.Success or Result.Error.
     */
    override fun switchTariff(organizationId: String?): Single<Result<SwitchTariffResponse>> =
        Single.create<Result<SwitchTariffResponse>> { emitter ->
            val url = "/profile/setCurrentOrganization?id=$organizationId"
            val callback = object : RestApi.ResponseCallback<SwitchTariffResponse> {
                override fun onSuccess(data: SwitchTariffResponse) {
                    emitter.onSuccess(Result.Success(data))
                }

                override fun onDataNotAvailable(errorCode: Int, error: String?) {
                    emitter.onSuccess(Result.Error(errorCode, error))
                }
            }
            // With no connection, the error is emitted at once and the no-connection text is
            // written to the debug log.
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    var currentLocale = Locale.getDefault()
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=" + userSettingsRepository.sessionId)
                        .addHeader("Accept-Language", currentLocale.toString().replace("_", "-"))
                        .method("POST", "".toRequestBody("application/json".toMediaTypeOrNull()))
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")

                    // The third argument, true, turns on response logging for processRequest.
                    processRequest(okHttpClient.newCall(request), callback, true)?.let { response ->
                        KotlinUtils.log("url: $url, response: $response")

                        // A parse exception is logged here and is also passed to the callback.
                        try {
                            // A malformed body makes fromJson throw. The catch below turns that
                            // into EXCEPTION_ERROR_CODE carrying the exception message, so the
                            // Single still completes with a Result.
                            val responseMapped = gson.fromJson<SwitchTariffResponse>(
                                response,
                                object : TypeToken<SwitchTariffResponse>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $responseMapped")
                            onSuccess(responseMapped, callback)
                        } catch (ex: Exception) {
                            KotlinUtils.logException(ex)
                            onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, ex.message, callback)
                        }
                    }
                }
            }
        }

    /**
     * Car, rate pack and coordinates go in the query string of an empty-body POST. The coordinate
     * values are written with ?. inside string templates, so a null coordinates object still
     * builds the URL.
     */
    override fun buyTicket(carId: String, ratePackId: String?, coordinates: Coordinates?): Single<Result<BuyTicketResponse>> =
        Single.create<Result<BuyTicketResponse>> { emitter ->
            val url = "/api/buyticket?carId=$carId&ratePackId=$ratePackId&lat=${coordinates?.latitude}&lon=${coordinates?.longitude}"
            val callback = object : RestApi.ResponseCallback<BuyTicketResponse> {
                override fun onSuccess(data: BuyTicketResponse) {
                    emitter.onSuccess(Result.Success(data))
                }

                override fun onDataNotAvailable(errorCode: Int, error: String?) {
                    emitter.onSuccess(Result.Error(errorCode, error))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    var currentLocale = Locale.getDefault()
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=" + userSettingsRepository.sessionId)
                        .addHeader("Accept-Language", currentLocale.toString().replace("_", "-"))
                        .method("POST", "".toRequestBody("application/json".toMediaTypeOrNull()))
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")

                    processRequest(okHttpClient.newCall(request), callback, true)?.let { response ->
                        KotlinUtils.log("url: $url, response: $response")
                        try {
                            val responseMapped = gson.fromJson<BuyTicketResponse>(
                                response,
                                object : TypeToken<BuyTicketResponse>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $responseMapped")
                            onSuccess(responseMapped, callback)
                        } catch (ex: Exception) {
                            KotlinUtils.logException(ex)
                            onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, ex.message, callback)
                        }
                    }
                }
            }
        }

    /**
     * adUrl is a full URL: unlike the other endpoints, it is not prefixed with
     * configRepository.baseUrl. The response body is not parsed, and any non-null response counts
     * as success with Unit.
     */
    override fun sendAdvertising(adUrl: String?, body: AdvertisingRequest?): Single<Result<Unit>> =
        Single.create<Result<Unit>> { emitter ->
            val callback = object : RestApi.ResponseCallback<Unit> {
                override fun onSuccess(data: Unit) {
                    emitter.onSuccess(Result.Success(data))
                }

                override fun onDataNotAvailable(errorCode: Int, error: String?) {
                    emitter.onSuccess(Result.Error(errorCode, error))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback)
                ApplicationDebugLogger.logResponse(adUrl!!, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    // The JSON body is built by hand with keys Event, Aaid, Val and Arg. Android's
                    // JSONObject.put with a null value leaves that key out.
                    val messageSchema = JSONObject()
                    try {
                        messageSchema.put("Event", body?.event)
                        messageSchema.put("Aaid", body?.advertisingId)
                        messageSchema.put("Val", body?.value)
                        messageSchema.put("Arg", body?.arguments)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The media type comes first in this older RequestBody.create overload.
                    val requestBody = RequestBody.create(RestApi.MEDIA_TYPE_APP_JSON, messageSchema.toString())
                    var currentLocale = Locale.getDefault()
                    val request = newRequestBuilder(adUrl!!)
                        .addHeader("Cookie", "sessid=" + userSettingsRepository.sessionId)
                        .addHeader("Accept-Language", currentLocale.toString().replace("_", "-"))
                        .method("POST", requestBody)
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")

                    // Only a non-null response from processRequest reaches the success path;
                    // failures have already gone to callback inside processRequest.
                    processRequest(okHttpClient.newCall(request), callback, true)?.let { response ->
                        KotlinUtils.log("url: $adUrl, response: $response")
                        try {
                            onSuccess(Unit, callback)
                        } catch (ex: Exception) {
                            KotlinUtils.logException(ex)
                        }
                    }
                }
            }
        }

    /**
     * GET request, so no body is attached. A parse failure becomes EXCEPTION_ERROR_CODE, as in the
     * other inline endpoints.
     */
    override fun getRatesByCar(carId: String?): Single<Result<AvailableRates>> =
        Single.create<Result<AvailableRates>> { emitter ->
            val url = "/api/rates?carId=$carId"
            val callback = object : RestApi.ResponseCallback<AvailableRates> {
                override fun onSuccess(data: AvailableRates) {
                    emitter.onSuccess(Result.Success(data))
                }

                override fun onDataNotAvailable(errorCode: Int, error: String?) {
                    emitter.onSuccess(Result.Error(errorCode, error))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    var currentLocale = Locale.getDefault()
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=" + userSettingsRepository.sessionId)
                        .addHeader("Accept-Language", currentLocale.toString().replace("_", "-"))
                        .get()
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")

                    processRequest(okHttpClient.newCall(request), callback, true)?.let { response ->
                        KotlinUtils.log("url: $url, response: $response")
                        try {
                            val responseMapped = gson.fromJson<AvailableRates>(
                                response,
                                object : TypeToken<AvailableRates>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $responseMapped")
                            onSuccess(responseMapped, callback)
                        } catch (ex: Exception) {
                            KotlinUtils.logException(ex)
                            onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, ex.message, callback)
                        }
                    }
                }
            }
        }

    /**
     * When coordinates are present, they go before the code. For example, lat 55.7, lon 37.6 and
     * code ABC give "/api/rentByQRCode?lat=55.7&lon=37.6&qrCode=ABC". Without coordinates the URL
     * is "/api/rentByQRCode?qrCode=ABC".
     */
    override fun rentByQrCode1(code: String, coordinates: Coordinates?): Single<Result<RentByQrResponse>> =
        Single.create<Result<RentByQrResponse>> { emitter ->
            val coordinatesPart = if (coordinates != null) "lat=${coordinates?.latitude}&lon=${coordinates?.longitude}&" else ""
            val url = "/api/rentByQRCode?${coordinatesPart}qrCode=$code"

            val callback = object : RestApi.ResponseCallback<RentByQrResponse> {
                override fun onSuccess(data: RentByQrResponse) {
                    emitter.onSuccess(Result.Success(data))
                }

                override fun onDataNotAvailable(errorCode: Int, error: String?) {
                    emitter.onSuccess(Result.Error(errorCode, error))
                }
            }
            if (!networkConnectivityService.isConnected) {
                onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, callback)
                ApplicationDebugLogger.logResponse(url, 0, "no internet connection")
            } else {
                networkExecutor.execute {
                    var currentLocale = Locale.getDefault()
                    val request = newRequestBuilder(configRepository.baseUrl + url)
                        .addHeader("Cookie", "sessid=" + userSettingsRepository.sessionId)
                        .addHeader("Accept-Language", currentLocale.toString().replace("_", "-"))
                        .method("POST", "".toRequestBody("application/json".toMediaTypeOrNull()))
                        .build()
                    KotlinUtils.log("BACKEND CALL: $request")

                    processRequest(okHttpClient.newCall(request), callback, true)?.let { response ->
                        KotlinUtils.log("url: $url, response: $response")

                        try {
                            val responseMapped = gson.fromJson<RentByQrResponse>(
                                response,
                                object : TypeToken<RentByQrResponse>() {}.type
                            )
                            KotlinUtils.log("response DATA CLASS: $responseMapped")
                            onSuccess(responseMapped, callback)
                        } catch (ex: Exception) {
                            KotlinUtils.logException(ex)
                            onDataNotAvailable(RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE, ex.message, callback)
                        }
                    }
                }
            }
        }

    /**
     * Callback-based rather than a Single. The URL is built on the executor thread and passed to
     * the base makeBookingRequest, which performs the request and reports to
     * carBookingResponseCallback.
     */
    override fun bookCar(
        carId: String, deviceId: String, osType: String, coordinates: Coordinates?, connectedOrganizationId: String?,
        selectedRatePackId: String?,
        carBookingResponseCallback: RestApi.ResponseCallback<CarBookingResponseData>
    ) {
        // Returns early after reporting CONNECTION_LOST, so no executor task is queued.
        if (!networkConnectivityService.isConnected) {
            onDataNotAvailable(RestApi.ResponseErrorCode.CONNECTION_LOST, null, carBookingResponseCallback)
            return
        }
        networkExecutor.execute {
            Utils.checkNonNull(carBookingResponseCallback)
            Log.i("lanvavex", "Making booking request")
            // The trailing "?" or "&" keeps the query valid in both branches. For car 42, no
            // organization and pack p1 the URL is "/api/book/42?selectedRatePackId=p1"; with
            // organization 7 it is "/api/book/42?organizationId=7&selectedRatePackId=p1".
            var url = "/api/book/$carId?"
            if (connectedOrganizationId != null) {
                url += "organizationId=$connectedOrganizationId&"
            }
            url += "selectedRatePackId=$selectedRatePackId"
            makeBookingRequest(carId, true, url, null, null, null, coordinates, carBookingResponseCallback)
        }
    }

    /**
     * Plain URIs get part names by position, "file_0", "file_1" and so on, and then go through the
     * named path.
     */
    protected override fun addImages(builder: MultipartBody.Builder, images: List<Uri>) {
        addImagesNamed(builder, images.mapIndexed { i, uri -> ImageData("file_$i", uri) })
    }

    /**
     * Destructuring uses ImageData's component order, partName and then uri.
     */
    private fun addImagesNamed(builder: MultipartBody.Builder, images: List<ImageData>) {
        for ((partName, uri) in images) {
            val imageFile = try {
                // Each image is rescaled to configRepository.largeSide and qualityImage before
                // upload, which keeps upload size bounded.
                imageUtils.createScaledImageFile(uri, configRepository.largeSide, configRepository.qualityImage)!!
            } catch (ex: IOException) {
                // When scaling throws IOException, the original file at uri.path is sent instead
                // and the exception is reported to analytics.
                analyticAggregator.logException(ex, "An error occurred while trying to create scaled image. Original file has been sent")
                File(uri.path)
            }
            // Each part keeps the file's own name and is sent as JPEG.
            builder.addFormDataPart(partName, imageFile.name, imageFile.asRequestBody(RestApi.MEDIA_TYPE_JPEG))
        }
    }

    /**
     * A selfie is sent through the base sendCarPhotos as a single photo with a null second
     * argument. The final true is passed on unchanged to sendCarPhotos.
     */
    override fun sendSelfie(carId: String, uri: Uri): Single<Result<UserData>> =
        Single.create<Result<UserData>> { emitter ->
            sendCarPhotos(carId, null, listOf(uri), object : RestApi.ResponseCallback<UserData> {
                override fun onSuccess(responseData: UserData) {
                    emitter.onSuccess(Result.Success(responseData))
                }

                override fun onDataNotAvailable(errorCode: Int, error: String?) {
                    emitter.onSuccess(Result.Error(errorCode, error))
                }
            }, true)
        }

    companion object {
        // Shared Gson instance with the Joda time and lock parameter converters registered
        @JvmStatic val gson: Gson by lazy {
            // Created on first access and then shared by all instances and all threads.
            GsonBuilder()
                .registerTypeAdapter(DateTime::class.java, DateTimeTypeConverter)
                .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeTypeConverter)
                .registerTypeAdapter(LockParameters::class.java, LockParamsTypeConverter)
                .create()
        }
    }

    /**
     * The constant names are used directly as HTTP verbs through toString in callApi.
     */
    enum class Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Result of every Single-based call: Success carries the parsed body, and Error carries the
     * code and optional message from onDataNotAvailable.
     */
    sealed class Result<T> {
        data class Success<T>(val response: T) : Result<T>()
        data class Error<T>(val errorCode: Int, val message: String?) : Result<T>()
    }

    /**
     * Pairs a multipart part name with an image URI so both can travel in a Parcel.
     */
    data class ImageData(val partName: String, val uri: Uri) : Parcelable {

        /**
         * Fields are written as partName and then uri; createFromParcel must read them in the same
         * order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(partName)
            out.writeParcelable(uri, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ImageData> {
            override fun createFromParcel(parcel: Parcel): ImageData {
                // The Uri is read with this class's loader. The non-null assertions make a Parcel
                // missing either field fail here rather than later.
                return ImageData(
                    parcel.readString()!!,
                    parcel.readParcelable<Uri>(ImageData::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<ImageData?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Converts Joda DateTime to and from JSON strings for the shared gson.
     */
    object DateTimeTypeConverter : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

        override fun serialize(
            src: DateTime,
            typeOfSrc: java.lang.reflect.Type,
            context: JsonSerializationContext
        ): JsonPrimitive {
            // Written in full ISO 8601 form with milliseconds and zone offset, which
            // DateTime.parse reads back.
            return JsonPrimitive(src.toString(ISODateTimeFormat.dateTime()))
        }

        override fun deserialize(
            json: JsonElement,
            type: java.lang.reflect.Type,
            context: JsonDeserializationContext
        ): DateTime {
            // A non-string JSON element makes asString throw, and Gson surfaces that as a parse
            // failure.
            return DateTime.parse(json.asString)
        }
    }

    private class UrlException(message: String, throwable: Throwable) : java.lang.Exception(message, throwable)

    /**
     * Deserialization only; no serializer is registered for LocalDateTime, so writing one uses
     * Gson's default handling.
     */
    object LocalDateTimeTypeConverter : JsonDeserializer<LocalDateTime> {
        override fun deserialize(
            json: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): LocalDateTime {
            return LocalDateTime.parse(json.asString)
        }
    }

    /**
     * Builds LockParameters from an object that may hold "type" and "pIN". A missing key leaves
     * that field at its default.
     */
    object LockParamsTypeConverter : JsonDeserializer<LockParameters> {
        override fun deserialize(
            jsonEl: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ): LockParameters {
            val lockParameters = LockParameters()

            // If the element is not a JsonObject, or a key holds a non-primitive, the exception is
            // ignored and the object is returned with whatever fields were already set.
            try {
                val json = jsonEl as JsonObject
                if (json.has("type")) {
                    lockParameters.type = json.getAsJsonPrimitive("type").asString
                }
                if (json.has("pIN")) {
                    lockParameters.pIN = json.getAsJsonPrimitive("pIN").asString
                }
            } catch (ex: Exception) {
            }

            return lockParameters
        }
    }

}
