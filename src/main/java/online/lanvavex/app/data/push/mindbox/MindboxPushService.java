/*
 * Registers this app installation and its Firebase token with a remote push API and its
 * notification hub over OkHttp, and can link a user id and phone number to that installation. Each
 * public entry point checks its input and resource strings, then queues work on the network
 * executor. There the private request methods run in a fixed order: load or fetch the endpoint
 * data, register the installation, then PUT the token to the hub. Endpoint data, the installation
 * registration marker and the last accepted token are cached in one private SharedPreferences
 * file, so repeat calls skip steps already done. The first constructed object becomes the shared
 * instance that each queued request chain synchronizes on.
 */
package online.lanvavex.app.data.push.mindbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import online.lanvavex.app.R;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.utils.JavaUtils;

import org.json.JSONObject;

public class MindboxPushService {
    private static final String TAG = MindboxPushService.class.getSimpleName();
    /**
     * Name of the private preferences file that holds the endpoint data, the installation marker
     * and the stored token.
     */
    private static final String SharedPreferencesName = "Mindbox";
    /**
     * Set by the first constructor call and never cleared afterwards; background tasks lock on it,
     * so the endpoint-data fetch and save from the two entry points cannot interleave.
     */
    private static MindboxPushService instance = null;

    private final Context context;
    protected final NetworkExecutor networkExecutor;
    /**
     * A single client with 60-second read and write timeouts, reused for every request this object
     * makes.
     */
    protected final OkHttpClient okHttpClient;

    /**
     * Returns null until a MindboxPushService has been constructed; it never creates one itself.
     */
    public static MindboxPushService GetInstance()
    {
        return instance;
    }

    public MindboxPushService(
            Context context,
            NetworkExecutor networkExecutor
    )
    {
        // Only the first construction sets the fields and registers itself as the shared instance.
        // A later one keeps all three fields null and logs an error, and the first object stays
        // the one GetInstance returns.
        if(instance == null) {
            this.context = context;
            this.networkExecutor = networkExecutor;
            okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
            instance = this;
            Log.d(TAG, "init success");
        }
        else
        {
            this.context = null;
            this.networkExecutor = null;
            okHttpClient = null;
            Log.e(TAG, "init failed");
        }
    }

    /**
     * Queues the three-step chain only when both the endpoint id from string resources and the
     * given token are non-empty; otherwise it only logs a warning and returns.
     */
    public void RegisterFirebaseToken(String firebaseToken) {
        final String endpointId = context.getString(R.string.mindboxPushEndpoint);
        if(    endpointId != null && !endpointId.isEmpty()
                && firebaseToken != null && !firebaseToken.isEmpty()
        )
        {
            // Every step makes blocking HTTP calls, so the chain runs on the network executor and
            // the caller returns at once.
            networkExecutor.execute(()->
            {
                // Holding the shared lock stops this chain and a concurrent user registration from
                // both finding no cache, each fetching endpoint data and each saving a different
                // set with a different UUID.
                synchronized (instance) {
                    EndpoindData endpoindData = RequestEndpointData(endpointId);
                    // Stops when no complete endpoint data could be loaded or fetched, for example
                    // after a non-200 reply or a connection string that lacked one of its parts.
                    if(!EndpoindData.CheckEndpoindData(endpoindData)) return;

                    // The installation must be registered before the token is sent. A false result
                    // from a network error or a non-200 reply ends the chain, and the next call
                    // starts again with the endpoint data already cached.
                    if(!RequestRegisterMobileApp(endpointId, endpoindData)) return;

                    // The boolean result is ignored here; RequestAzure stores the token itself
                    // when the hub accepts it.
                    RequestAzure(firebaseToken, endpoindData);
                }
            });
        }
        else
        {
            Log.w(TAG, "Register new Firebase token failed: endpointid && firebase_token is empty");
        }
    }

    /**
     * Needs a non-empty map with a non-empty "id" value plus three non-empty resource strings.
     * Each failed check only logs a warning, and nothing is queued or sent.
     */
    public void RequestRegistrationUser(Map<String,String> userData) {
        if(userData != null && userData.size() != 0)
        {
            // A map that maps "id" to null or to an empty string is rejected in the same way as
            // one without the key.
            if(userData.containsKey("id") && userData.get("id") != null && !userData.get("id").isEmpty())
            {
                final String mindbox_secret_key = context.getString(R.string.mindboxSecretKey);
                final String mindbox_endpoint_id = context.getString(R.string.mindboxPushEndpoint);
                final String mindbox_environment_id = context.getString(R.string.mindboxEnvironmentID);

                // All three resource strings must be non-empty before anything is queued. The
                // secret key goes into the Authorization header, and the environment id becomes
                // the key inside customer.ids.
                if(mindbox_secret_key != null && !mindbox_secret_key.isEmpty()
                        && mindbox_endpoint_id != null && !mindbox_endpoint_id.isEmpty()
                        && mindbox_environment_id != null && !mindbox_environment_id.isEmpty()
                ) {
                    // Runs on the network executor under the same shared lock as the token chain,
                    // and reuses cached endpoint data when it is complete.
                    networkExecutor.execute(()->{
                        synchronized (instance) {
                            try {
                                EndpoindData endpoindData = RequestEndpointData(mindbox_endpoint_id);
                                if (EndpoindData.CheckEndpoindData(endpoindData)) {
                                    // The query carries the endpoint id, the operation name and
                                    // the UUID stored with the endpoint data, which is the same
                                    // UUID used when the installation was registered.
                                    final String url = "https://api.mindbox.cloud/v3/operations/async" +
                                            "?endpointId=" + mindbox_endpoint_id +
                                            "&operation=RegistrationMobileApp" +
                                            "&deviceUUID=" + endpoindData.uuid;

                                    JSONObject mobileApplicationInstallation = new JSONObject();
                                    mobileApplicationInstallation.put("id",endpoindData.installation_id);
                                    mobileApplicationInstallation.put("vendor",android.os.Build.DEVICE);
                                    mobileApplicationInstallation.put("model",android.os.Build.MODEL);

                                    JSONObject ids = new JSONObject();
                                    // The environment id is the key and the user id the value; for
                                    // example, environment "env" and id "42" give {"env":"42"}.
                                    ids.put(mindbox_environment_id,userData.get("id"));

                                    JSONObject customer = new JSONObject();
                                    customer.put("ids", ids);
                                    if(userData.containsKey("phoneNumber"))
                                    {
                                        // customer holds only the ids when no phone number is
                                        // supplied.
                                        customer.accumulate("mobilePhone", userData.get("phoneNumber"));
                                    }


                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("mobileApplicationInstallation", mobileApplicationInstallation);
                                    // accumulate on a key not yet present stores the value as put
                                    // would. The body becomes
                                    // {"mobileApplicationInstallation":{id,vendor,model},"customer":{"ids":{...}}},
                                    // with mobilePhone added to customer when it was given.
                                    jsonObject.accumulate("customer", customer);

                                    String jsonString = jsonObject.toString();

                                    //SEND
                                    final Request.Builder build = new Request.Builder()
                                            .url(url);
                                    build.header("Content-Type", "application/json; charset=utf-8");
                                    build.header("Accept", "application/json");
                                    // The secret key is read from string resources and sent in
                                    // this header on every call of this operation.
                                    build.header("Authorization", "Mindbox secretKey=\"" + mindbox_secret_key + "\"");
                                    build.method("POST", RequestBody.create(MEDIA_TYPE_APP_JSON, jsonString));

                                    final Request request = build.build();
                                    // execute blocks this executor thread until a response arrives
                                    // or a 60-second timeout hits; an IOException jumps to the
                                    // catch below.
                                    final Response response = okHttpClient.newCall(request).execute();

                                    // Only exactly 200 counts as success. Any other code,
                                    // including other 2xx codes, is just logged, and the method
                                    // still goes on to fetch the Firebase token.
                                    if (response.code() == 200) {
                                        Log.d(TAG, "Register user in Mindbox success:[" + response.code() + "]");
                                    } else {
                                        Log.e(TAG, "Register user in Mindbox failed:["
                                                + response.code() + "]: " + response.body().toString()
                                        );
                                    }

                                    // The listeners run after the lock is released, and the
                                    // success listener hands RequestAzure to the network executor,
                                    // so it can overlap other work on the instance. A token that
                                    // is already stored is skipped there.
                                    FirebaseInstanceId.getInstance().getInstanceId()
                                            .addOnSuccessListener(task -> networkExecutor.execute(() -> RequestAzure(task.getToken(), endpoindData)))
                                            .addOnFailureListener(e -> Log.e(TAG, "Failed get Firebase token: " + e.getMessage()));
                                } else {
                                    // Reached when neither the cache nor a fresh fetch gave
                                    // complete endpoint data; no request is sent.
                                    Log.w(TAG, "Failed to register user in Mindbox: EndpoindData is invalid");
                                }
                            } catch (Exception e) {
                                // JSON, network and other exceptions are only printed, and no
                                // result is reported to anyone.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else
                {
                    Log.w(TAG,"Failed to register user in Mindbox: Mindbox secret_key && endpoint_id && environment_id is empty");
                }
            }
            else
            {
                Log.w(TAG,"Failed to register user in Mindbox: user id is empty;");
            }
        }
        else
        {
            Log.w(TAG,"Failed to register user in Mindbox: user data in empty;");
        }
    }


    //REQUESTS

    private EndpoindData RequestEndpointData(String endpointId)
    {
        // Returns complete cached endpoint data with no network call. Only when the cache is
        // missing or incomplete does it POST an empty JSON body for the endpoint id and build new
        // data from the reply.
        try {
            EndpoindData endpoindData = EndpoindData.Load(context);
            if (EndpoindData.CheckEndpoindData(endpoindData)) {
                Log.d(TAG, "Hub and instalation_id already requested from Mindbox");
                return endpoindData;
            } else {
                final String url = "https://api.mindbox.cloud/v3/mobile-push/register" +
                        "?endpointId=" + endpointId;
                final Request.Builder build = new Request.Builder()
                        .url(url);
                build.method("POST", RequestBody.create(MEDIA_TYPE_APP_JSON, ""));

                final Request request = build.build();
                // Blocking call on the executor thread; any IOException falls through to the catch
                // at the end, which returns null.
                final Response response = okHttpClient.newCall(request).execute();

                if (response.code() == 200) {
                    // string() reads the whole reply. A missing installationId or hubName becomes
                    // an empty string through optString, and the later completeness check rejects
                    // that.
                    final String body = response.body().string();
                    final JSONObject json = new JSONObject(body);

                    final String installation_id = json.optString("installationId");
                    final String hub_name = json.optString("hubName");

                    final String connectionString = json.optString("connectionString");
                    String connection_namespace = null;
                    String shared_access_key_name = null;
                    String shared_access_key = null;

                    // A connection string of fewer than three characters is skipped, which leaves
                    // the namespace and both key fields null.
                    if (connectionString != null && connectionString.length() >= 3) {
                        // Splits the string on ';'. For example,
                        // "Endpoint=sb:X;SharedAccessKeyName=N;SharedAccessKey=S" gives namespace
                        // "X", key name "N" and key "S"; a part with any other prefix is ignored.
                        final String[] connectionStringParts = connectionString.split(";");
                        if (connectionStringParts != null || connectionStringParts.length > 0) {
                            for (int i = 0; i < connectionStringParts.length; i++) {
                                // An empty part, such as one from ";;" in the middle, aborts the
                                // whole fetch with null. A trailing ';' does not, because split
                                // drops trailing empty strings.
                                if (connectionStringParts[i] == null || connectionStringParts[i].length() == 0) {
                                    return null;
                                } else if (connectionStringParts[i].startsWith("Endpoint=sb:")) {
                                    connection_namespace = connectionStringParts[i].replace("Endpoint=sb:", "");
                                } else if (connectionStringParts[i].startsWith("SharedAccessKeyName=")) {
                                    shared_access_key_name = connectionStringParts[i].replace("SharedAccessKeyName=", "");
                                } else if (connectionStringParts[i].startsWith("SharedAccessKey=")) {
                                    shared_access_key = connectionStringParts[i].replace("SharedAccessKey=", "");
                                }
                            }
                        }
                    }

                    // A fresh random UUID is made on every fetch, so a refetch changes the device
                    // UUID and, with it, the installation marker built from it.
                    final String uuid = UUID.randomUUID().toString();
                    final EndpoindData installationData = new EndpoindData(installation_id, hub_name, connection_namespace, shared_access_key_name, shared_access_key, uuid);
                    // The data is saved and returned even when it is incomplete. Load and the
                    // callers' checks then treat it as absent, so the next call fetches again.
                    EndpoindData.Save(installationData, context);
                    Log.d(TAG, "Request Hub and instalation_id from Mindbox success:[" + response.code() + "]");
                    return installationData;
                } else {
                    Log.e(TAG, "Request Hub and instalation_id from Mindbox failed:["
                            + response.code() + "]: " + response.body().toString()
                    );
                    return null;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any exception, including a JSON parse error on the reply, gives null, which callers
            // treat as no endpoint data.
            return null;
        }
    }

    /**
     * Registers the installation once per combination of endpoint id, UUID and installation id. It
     * returns true at once when the stored marker matches; otherwise it sends the operation and
     * stores the marker only on a 200 reply.
     */
    private boolean RequestRegisterMobileApp(String endpointId, EndpoindData endpoindData)
    {
        try {
            if (endpointId == null || endpointId.isEmpty() || !EndpoindData.CheckEndpoindData(endpoindData)) {
                Log.w(TAG, "Endpointid or EndpoindData invalid");
                return false;
            }
            else {
                // For example, endpoint "E", UUID "U" and installation "I" give "EUI". A change to
                // any of the three, such as a refetch with a new UUID, no longer matches the
                // stored marker and triggers a new request.
                final String registration_value = endpointId + endpoindData.uuid + endpoindData.installation_id;
                final SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
                if (registration_value.equals(sharedPreferences.getString(EndpoindData.key_register_mobile_app, null))) {
                    Log.d(TAG, "Mobile app already register in Mindbox");
                    return true;
                } else {
                    final String url = "https://api.mindbox.cloud/v3/operations/sync" +
                            "?endpointId=" + endpointId +
                            "&operation=RegisterMobileAppInstallation" +
                            "&deviceUUID=" + endpoindData.uuid;

                    JSONObject mobileApplicationInstallation = new JSONObject();
                    mobileApplicationInstallation.put("id",endpoindData.installation_id);
                    mobileApplicationInstallation.put("vendor",android.os.Build.DEVICE);
                    mobileApplicationInstallation.put("model",android.os.Build.MODEL);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobileApplicationInstallation", mobileApplicationInstallation);
                    String jsonString = jsonObject.toString();

                    //SEND
                    final Request.Builder build = new Request.Builder()
                            .url(url);
                    build.header("Content-Type", "application/json; charset=utf-8");
                    build.header("Accept", "application/json");
                    build.method("POST",
                            RequestBody.create(
                                    MEDIA_TYPE_APP_JSON,
                                    jsonString
                            )
                    );

                    final Request request = build.build();
                    final Response response = okHttpClient.newCall(request).execute();
                    // The body is read before the status check so that the failure log can include
                    // the server's text.
                    final String responseBody = response.body().string();

                    if (response.code() == 200) {
                        Log.d(TAG, "Register mobile app in Mindbox success:[" + response.code() + "]");
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(EndpoindData.key_register_mobile_app, registration_value);
                        // commit writes synchronously on this executor thread; the stored marker
                        // is what lets later calls skip this request.
                        editor.commit();
                        return true;
                    } else {
                        Log.e(TAG, "Register mobile app in Mindbox failed:["
                                + response.code() + "]: " + responseBody
                        );
                        // The marker stays unwritten, so the next chain sends this registration
                        // again.
                        return false;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * PUTs the installation id, platform "gcm" and the Firebase token to the hub. It returns true
     * only when a new token was accepted with 200; it returns false for invalid input or data, for
     * a token equal to the stored one, or for a failed request.
     */
    private boolean RequestAzure(String firebaseToken, EndpoindData endpoindData)
    {
        try {
            if (firebaseToken == null || firebaseToken.isEmpty() || !EndpoindData.CheckEndpoindData(endpoindData)) {
                Log.w(TAG, "Invalid Firebase token or EndpoindData");
                return false;
            }
            else {
                //CHECK TOKEN
                final SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
                if (firebaseToken.equals(sharedPreferences.getString(EndpoindData.key_firebase_token, null))) {
                    Log.d(TAG, "This Firebase token already registered in Azure");
                    return false;
                } else {
                    //REQUEST
                    final String url = "https:" + endpoindData.connection_namespace + endpoindData.hub_name + "/installations/" + endpoindData.installation_id + "?api-version=2015-01";
                    // The Authorization value is built by JavaUtils.GetSASToken from this exact
                    // URL and from the key name and key parsed out of the connection string.
                    final String sas_token = JavaUtils.GetSASToken(url, endpoindData.shared_access_key_name, endpoindData.shared_access_key);

                    //SEND
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("installationId", endpoindData.installation_id);
                    jsonObject.put("platform", "gcm");
                    jsonObject.put("pushChannel", firebaseToken);
                    String jsonString = jsonObject.toString();

                    final Request.Builder build = new Request.Builder()
                            .url(url);
                    build.header("Content-Type", "application/json");
                    build.header("Authorization", sas_token);
                    build.header("x-ms-version", "2015-01");
                    build.method("PUT", RequestBody.create(MEDIA_TYPE_APP_JSON, jsonString));

                    final Request request = build.build();
                    // Blocking call; an IOException skips the status check and lands in the catch,
                    // so no token is stored.
                    final Response response = okHttpClient.newCall(request).execute();

                    if (response.code() == 200) {
                        Log.d(TAG, "Register setup in Azure success:[" + response.code() + "]");
                        // The token is stored only after a successful PUT, so a failed PUT is
                        // retried for the same token.
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(EndpoindData.key_firebase_token, firebaseToken);
                        editor.commit();
                        return true;
                    } else {
                        Log.e(TAG, "Register setup in Azure failed:["
                                + response.code() + "]: " + response.body().toString()
                        );
                        // On a non-200 reply the stored token is left as it was, so the same token
                        // is sent again next time.
                        return false;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Exceptions are printed and reported as false, leaving the stored token unchanged.
            return false;
        }
    }

    /**
     * Holds the six strings needed to reach the hub and identify the device, all final once built,
     * with static helpers to check the set and to keep it in the shared preferences file. The key
     * constants also name the two markers stored outside this object.
     */
    private static class EndpoindData{
        static final String key_installation_id = "mindbox_installation_id";
        static final String key_hub_name = "mindbox_hub_name";
        static final String key_connection_namespace = "mindbox_connection_namespace";
        static final String key_shared_access_key_name = "mindbox_shared_access_key_name";
        static final String key_shared_access_key = "mindbox_shared_access_key";
        /**
         * Not read by Save or Load; it holds the endpoint-UUID-installation string written by
         * RequestRegisterMobileApp.
         */
        static final String key_register_mobile_app = "mindbox_register_mobile_app";
        static final String key_uuid = "mindbox_uuid";
        /**
         * Holds the last token the hub accepted, written only by RequestAzure after a 200 reply.
         */
        static final String key_firebase_token = "mindbox_firebase_token";
        public final String installation_id;
        public final String hub_name;
        public final String connection_namespace;
        public final String shared_access_key_name;
        public final String shared_access_key;
        public final String uuid;

        private EndpoindData(
                String installation_id,
                String hub_name,
                String connection_namespace,
                String shared_access_key_name,
                String shared_access_key,
                String uuid
        ){
            this.installation_id = installation_id;
            this.hub_name = hub_name;
            this.connection_namespace = connection_namespace;
            this.shared_access_key_name = shared_access_key_name;
            this.shared_access_key = shared_access_key;
            this.uuid = uuid;
        }

        /**
         * True only when the object exists and all six fields are non-null and non-empty. Each
         * request path calls this before it uses any field.
         */
        public static boolean CheckEndpoindData(EndpoindData endpoindData){
            if(endpoindData == null)return false;

            return      endpoindData.installation_id != null
                && endpoindData.hub_name != null
                && endpoindData.connection_namespace != null
                && endpoindData.shared_access_key_name != null
                && endpoindData.shared_access_key != null
                && endpoindData.uuid != null
                &&
                (!endpoindData.installation_id.isEmpty())
                && (!endpoindData.hub_name.isEmpty())
                && (!endpoindData.connection_namespace.isEmpty())
                && (!endpoindData.shared_access_key_name.isEmpty())
                && (!endpoindData.shared_access_key.isEmpty())
                && (!endpoindData.uuid.isEmpty())
            ;
        }

        /**
         * Writes all six fields in one synchronous commit. A null field removes its key, so a
         * partial reply leaves an incomplete cache that Load rejects.
         */
        public static void Save(EndpoindData endpoindData, Context context){
            final SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key_installation_id, endpoindData.installation_id);
            editor.putString(key_hub_name, endpoindData.hub_name);
            editor.putString(key_connection_namespace, endpoindData.connection_namespace);
            editor.putString(key_shared_access_key_name, endpoindData.shared_access_key_name);
            editor.putString(key_shared_access_key, endpoindData.shared_access_key);
            editor.putString(key_uuid, endpoindData.uuid);
            editor.commit();
        }

        /**
         * Returns null unless all six keys are present and non-empty, so callers never receive
         * partial data from the cache.
         */
        public static EndpoindData Load(Context context){
            final SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
            final EndpoindData endpoindData = new EndpoindData(
                    sharedPreferences.getString(key_installation_id, null),
                    sharedPreferences.getString(key_hub_name, null),
                    sharedPreferences.getString(key_connection_namespace, null),
                    sharedPreferences.getString(key_shared_access_key_name, null),
                    sharedPreferences.getString(key_shared_access_key, null),
                    sharedPreferences.getString(key_uuid, null)
            );
            if(CheckEndpoindData(endpoindData)) return endpoindData;
            return null;
        }

        @Override
        public String toString() {
            // Lists all six fields one per line, each after a "->" marker, the shared access key
            // included.
            final StringBuilder sb = new StringBuilder();
            sb.append("\n->").append("installation_id: ").append(installation_id);
            sb.append("\n->").append("hub_name: ").append(hub_name);
            sb.append("\n->").append("connection_namespace: ").append(connection_namespace);
            sb.append("\n->").append("shared_access_key: ").append(shared_access_key);
            sb.append("\n->").append("shared_access_key_name: ").append(shared_access_key_name);
            sb.append("\n->").append("uuid: ").append(uuid);
            return sb.toString();
        }
    }

    private static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private static MediaType MEDIA_TYPE_JPEG  = MediaType.parse("image/jpeg");
    private static MediaType MEDIA_TYPE_TEXT_PLAIN  = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Content type for every request body built in this class, including the empty POST that
     * fetches endpoint data.
     */
    private static MediaType MEDIA_TYPE_APP_JSON  = MediaType.parse("application/json; charset=utf-8");
}
