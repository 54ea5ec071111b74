package online.lanvavex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.di.Injector;

import org.json.JSONObject;

/**
 * Класс для работы с веб-сервисом по протоколу http
 */
public class WebClient {

    /**
     * Single process-wide instance, created on the first getDefault call.
     */
    private static WebClient _Default = null;

    private Context _Context;
    private UserSettingsRepository mUserSettingsRepository;
    private OkHttpClient client;

    private WebClient(Context context) {

        _Context = context;

        // If the repository cannot be obtained it stays null and every later getSessionId call
        // throws NullPointerException.
        try {
            mUserSettingsRepository = Injector.getInstance().provideApplicationComponent().getUserSettingsRepository();
        }
        catch (Exception ex) {
            Log.e("lanvavex", ex.getMessage());
        }

        client = new OkHttpClient();
        // The first client is replaced; only this one, with 60-second read and write timeouts, is
        // used.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.readTimeout(60, TimeUnit.SECONDS);
        okBuilder.writeTimeout(60, TimeUnit.SECONDS);
        client = okBuilder.build();
    }

    public static synchronized WebClient getDefault(Context context) {
        if (_Default == null)
            _Default =  new WebClient(context);

        // The stored context is swapped on every call, so error dialogs attach to the latest
        // caller's context.
        _Default._Context = context;
        return _Default;
    }

    /**
     * Выполнить HTTP/HTTPS запрос к центральному серверу
     * @param requestUri URI запроса относительно адреса сервера. Может быть с параметрами и без начального слеша "/". Например: "/sign-in" или "cars/99091/reserve.ics"
     * @param isPost true - метод запроса POST, false - метод запроса GET
     * @param requestBuilder билдер запроса. Если равен null, создаем свой собственный
     * @param requestBody тело запроса или null
     */
    public Response executeHttpRequestToServer(String requestUri, boolean isPost, Request.Builder requestBuilder, RequestBody requestBody) {
        String uri = requestUri;

        // A missing leading slash is added: "sign-in" becomes "/sign-in".
        if (!uri.startsWith("/")) {
            uri = "/" + uri;
        }

        return executeHttpRequestWithRequestBody(Constants.getServerUrl() + uri, isPost, requestBuilder, requestBody);
    }

    /**
     * Выполнить запрос к серверу
     * @param url полный адрес запроса, может включать в себя параметры запроса, например:  http://server.example/sign-in . Либо самостоятельно добавляем их к запросу.
     * @param isPost true - метод запроса POST, false - метод запроса GET
     * @param requestBuilder билдер запроса. Если равен null, создаем свой собственный
     * @param requestBody тело запроса или null
     * @return объект ответа
     */
    private Response executeHttpRequestWithRequestBody(String url, boolean isPost, Request.Builder requestBuilder, RequestBody requestBody) {

        return executeHttpRequestWithRequestBody(url, isPost? "POST" : "GET", requestBuilder, requestBody);
    }

    /**
     * Выполнить запрос к серверу
     * @param url полный адрес запроса, может включать в себя параметры запроса, например:  http://server.example/sign-in . Либо самостоятельно добавляем их к запросу.
     * @param method название метода запроса или null (используется метод GET по умолчанию)
     * @param requestBuilder билдер запроса. Если равен null, создаем свой собственный
     * @param requestBody тело запроса или null
     * @return объект ответа или null, если запрос не удалось выполнить
     */
    private Response executeHttpRequestWithRequestBody(String url, String method, Request.Builder requestBuilder, RequestBody requestBody) {
        //If there is no name of the method, choose GET by default
        if (TextUtils.isEmpty(method)) {
            Log.w("lanvavex", "The 'method' parameter is empty, using GET by default");
            method = "GET";
        }


        //We add parameters if the request is to our server
        if (requestBuilder == null) requestBuilder = new Request.Builder();
        requestBuilder = requestBuilder.url(url);
        // Session cookie and Accept-Language are sent only to the app's own server;
        // Accept-Language turns a locale such as en_US into en-US.
        if (url.startsWith(Constants.getServerUrl())) {
            if (url.contains("sign-up")) {
                requestBuilder = requestBuilder.addHeader("Cookie", "sessid=" + mUserSettingsRepository.getSessionId() + "; " + null).addHeader("Accept-Language", Locale.getDefault().toString().replace("_","-"));
            } else {
                requestBuilder = requestBuilder.addHeader("Cookie", "sessid=" + mUserSettingsRepository.getSessionId()).addHeader("Accept-Language", Locale.getDefault().toString().replace("_","-"));
            }
        }



        // OkHttp rejects a null body for POST, so non-GET methods get an empty text body.
        if (requestBody == null && !"get".equals(method.toLowerCase())) {
            requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), "");
        }

        Request request = requestBuilder
                .method(method, requestBody)
                .build();

        Response response = null;
        try {
            // Runs synchronously, so callers must not be on the main thread.
            response = client.newCall(request).execute();

            //Preserve sessid if the request is to our server
            if (url.startsWith(Constants.getServerUrl())) {
                // A returned sessid cookie value is saved to default preferences and to the
                // repository.
                for (String cookie : response.headers("Set-Cookie")) {
                    String[] cookieWords = cookie.split("=");
                    if (cookieWords.length > 0) {
                        if ("sessid".equals(cookieWords[0])) {

                            try {
                                String sessid = cookie.substring(cookie.indexOf('=') + 1).split(";")[0];
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_Context);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("sessid", sessid);
                                ed.commit();

                                Injector.getInstance().provideApplicationComponent().getUserSettingsRepository()
                                    .setSessionId(sessid);
                            }
                            catch (Exception ex) {
                                Log.e("lanvavex", ex.getMessage());
                            }
                        }
                    }
                }

                if (!response.isSuccessful()) {
                    String responseText;
                    // Reading the body consumes it, so on failures for the own server callers get
                    // a response whose body is already used.
                    responseText = response.body().string();
                    if (!TextUtils.isEmpty(responseText)) {
                        try {
                            JSONObject responseJSON = new JSONObject(responseText);
                            String message = responseJSON.optString("message");
                            Log.d("lanvavex", "Response message " + message);
                            // Server messages are shown only for errors other than 401, 403 and
                            // 423, and only when the current context is an Activity.
                            if (!TextUtils.isEmpty(message) && response.code() != HttpURLConnection.HTTP_UNAUTHORIZED
                                    && response.code() != 403 && response.code() != 423) {
                                // Show message to user if it was returned by server
                                if (Activity.class.isAssignableFrom(_Context.getClass())) {
                                    ((Activity) _Context).runOnUiThread(() -> {
                                        try {
                                            new AlertDialog.Builder(_Context)
                                                    .setTitle(_Context.getString(R.string.message))
                                                    .setNegativeButton(android.R.string.ok, (dialog, which) -> {

                                                    })
                                                    .setMessage(message).show();
                                        } catch (Exception e) {
                                            Log.e("lanvavex", e.getMessage());
                                        }
                                    });
                                }
                            }
                        }
                        catch (Exception ex) {
                            Log.e("lanvavex", ex.getMessage());
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // On a network or I/O failure this returns null, so callers must check the result.
            Log.e("lanvavex", "Could not complete request to url '" + url + "': " + ex.getMessage());
        }

        return response;
    }

    public String getSessionId() {
        return mUserSettingsRepository.getSessionId();
    }
}
