/*
 * Wraps the app's server API in a lazily created singleton that makes blocking HTTP calls. The
 * constructor builds one OkHttpClient with fixed timeouts and, on older Android, a custom trust
 * manager. That client is shared by a Jackson-backed Retrofit adapter for the JSON endpoints and a
 * Simple XML adapter for promotions and notifications. Each public method adds the app and device
 * values gathered at construction, runs the call on the calling thread and returns the raw
 * Response. Some methods add an optional deadline that a main-looper Handler enforces by
 * cancelling the call, and convertErrorBody decodes failed JSON responses into a ResponseStatus.
 */
package heise.remoting;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import de.heise.ct.magazin.R;

import heise.model.json.BaseStructure;
import heise.model.json.Bookmark;
import heise.model.json.ContentPage;
import heise.model.json.IssueMeta;
import heise.model.json.ResponseStatus;
import heise.model.json.StreamPage;
import heise.model.json.UselessResult;
import heise.model.json.VideoInfo;
import heise.model.json.wrapper.BookmarkTokenWrapper;
import heise.model.json.wrapper.BookmarkWrapper;
import heise.model.json.wrapper.IssueWrapper;
import heise.model.json.wrapper.KioskWrapper;
import heise.model.json.wrapper.SearchWrapper;
import heise.model.json.wrapper.SetupWrapper;
import heise.model.xml.wrapper.NotificationsWrapper;
import heise.model.xml.wrapper.PromotionWrapper;
import heise.utils.CombinedTrustManager;
import heise.utils.HeiseKeystore;
import heise.utils.Preferences;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import timber.log.Timber;

public class WebService {

    /**
     * Seconds, given to OkHttp as the connect timeout; read and write share the ten-second value
     * below. Each of these limits one socket operation, unlike the optional per-call deadline,
     * which limits the whole execute.
     */
    public static final int HTTP_CONNECT_TIMEOUT = 8;
    public static final int HTTP_READ_WRITE_TIMEOUT = 10;
    /**
     * Set once by getInstance and never cleared; guarded by that method's class lock.
     */
    private static WebService instance;
    private final JsonHeiseService jsonService;
    private final XmlHeiseService xmlService;
    private final String deviceType;
    private final String deviceId;
    private final String userAgent;
    /**
     * Kept so that convertErrorBody can reuse its Jackson converter for error bodies.
     */
    private final Retrofit jsonRestAdapter;
    /**
     * Bound to the main looper, so deadline runnables run on the main thread whichever thread
     * started the call. If the caller is the main thread itself, it is blocked in execute and the
     * deadline cannot fire before the call returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Retrofit xmlRestAdapter;

    private WebService(Context context) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_READ_WRITE_TIMEOUT, TimeUnit.SECONDS);

        // Build SSL context with the combined trust store; it is only applied on Android 7.0 and older
        CombinedTrustManager trustManager = null;
        SSLContext sslContext = null;
        // A failure while building the trust setup is only printed, not rethrown. When sslContext
        // is still null, the client keeps OkHttp's default trust setup.
        try {
            trustManager = new CombinedTrustManager(
                    HeiseKeystore.getInstance(context).getKeyStore());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sslContext != null) {
            // Example: on API 24 (N) the combined trust manager is installed; on API 25 and later
            // the client is built without a socket factory override.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            }
        }

        addLoggingInterceptor(builder);

        // Both adapters below share this one client, so they use the same timeouts, connection
        // pool and trust setup.
        OkHttpClient okHttpClient = builder.build();

        // JSON endpoints resolve relative to SERVER plus zsdb/4/, and Jackson maps their responses
        // into the model.json types.
        jsonRestAdapter = new Retrofit.Builder()
                .baseUrl(Constants.SERVER + "zsdb/4/")
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();

        jsonService = jsonRestAdapter.create(JsonHeiseService.class);

        // XML endpoints sit under another path of the same server and are parsed with Simple XML
        // into the xml wrapper types.
        xmlRestAdapter = new Retrofit.Builder()
                .baseUrl(Constants.SERVER + "digimag/")
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .client(okHttpClient)
                .build();

        xmlService = xmlRestAdapter.create(XmlHeiseService.class);

        // Read once from resources and sent with the setup and kiosk requests; the XML calls below
        // pass a literal device type instead.
        deviceType = context.getResources().getBoolean(R.bool.is_phone) ? "phone" : "tablet";
        // Sent with the issue, issue-meta, bookmark-token and purchase-verification requests.
        deviceId = Preferences.getInstance(context).getUniqueDeviceId(context);
        userAgent = getUserAgent();
    }

    private void addLoggingInterceptor(OkHttpClient.Builder builder) {
    }

    /**
     * Only the first call needs a non-null context. It is reduced to the application context
     * before construction, and later calls ignore their argument, so null is accepted then.
     * Synchronization keeps two threads from each building a client.
     */
    public static synchronized WebService getInstance(Context context) {
        if (WebService.instance == null) {
            Preconditions.checkNotNull(context);
            WebService.instance = new WebService(context.getApplicationContext());
        }
        return WebService.instance;
    }

    private String getUserAgent() {
        // Built from a fixed app identity, the OS release string and DEVICE_NAME. It is computed
        // once in the constructor and passed to most JSON requests.
        return "ix/3.5.7-183 (Android " + Build.VERSION.RELEASE + "; " +
                Constants.DEVICE_NAME + ")";
    }

    /**
     * Posts a runnable that cancels the call after timeOutMillis and returns it, so the caller can
     * withdraw it with cancelDeadline. Cancelling a running synchronous call makes its execute end
     * with an IOException, which the public methods pass on to their callers.
     */
    private Runnable scheduleDeadline(final Call call, long timeOutMillis) {
        Runnable cancelDeadline = () -> {
            Timber.d("Reached deadline for call %s - canceling request", call);
            call.cancel();
        };

        handler.postDelayed(cancelDeadline, timeOutMillis);

        return cancelDeadline;
    }

    /**
     * Null means no deadline was scheduled. If the deadline already ran, the removal does nothing.
     */
    private void cancelDeadline(@Nullable Runnable cancelDeadline) {
        if (cancelDeadline != null) {
            handler.removeCallbacks(cancelDeadline);
        }
    }

    /**
     * Pattern shared by the deadline-aware methods: build the call, schedule a cancel only when
     * timeOutMillis is positive, execute on the calling thread, then withdraw the deadline. Zero
     * or a negative value leaves OkHttp's own timeouts as the only limit. Example: with 5000, a
     * server that keeps trickling data is cancelled after five seconds overall, even if no single
     * read exceeds ten seconds.
     */
    public Response<SetupWrapper> getSetup(boolean hasPermission, String appVersion,
                                           long timeOutMillis) throws IOException {
        // hasPermission is sent as 1 or 0.
        Call<SetupWrapper> setupCall = jsonService.getSetup("ix",
                hasPermission ? 1 : 0, "android", deviceType, Constants.DEVICE_NAME, userAgent,
                appVersion);
        Runnable cancelDeadline = timeOutMillis > 0
                ? scheduleDeadline(setupCall, timeOutMillis) : null;
        Response<SetupWrapper> setupResponse = setupCall.execute();
        // Withdrawing the deadline after a normal return stops the runnable from later cancelling
        // a call that has already finished.
        cancelDeadline(cancelDeadline);
        return setupResponse;
    }

    public Response<KioskWrapper> getKiosk(boolean hasPermission, String clientId,
                                           String sessionId, String appVersion, long timeOutMillis)
            throws IOException {
        Call<KioskWrapper> responseCall = jsonService.getKiosk("ix",
                hasPermission ? 1 : 0, clientId, sessionId, "android", deviceType,
                Constants.DEVICE_NAME, userAgent, appVersion);
        Runnable cancelDeadline = timeOutMillis > 0
                ? scheduleDeadline(responseCall, timeOutMillis) : null;
        Response<KioskWrapper> response = responseCall.execute();
        cancelDeadline(cancelDeadline);
        return response;
    }

    public Response<IssueWrapper> getIssues(String issueType, String streetDate,
                                            String appVersion, long timeOutMillis)
            throws IOException {
        // Unlike setup and kiosk, this call identifies the device by deviceId rather than
        // deviceType; issueType and streetDate are passed through unchanged.
        Call<IssueWrapper> responseCall = jsonService.getIssues("ix",
                deviceId, issueType, streetDate, "android", Constants.DEVICE_NAME, userAgent,
                appVersion);
        Runnable cancelDeadline = timeOutMillis > 0
                ? scheduleDeadline(responseCall, timeOutMillis) : null;
        Response<IssueWrapper> response = responseCall.execute();
        cancelDeadline(cancelDeadline);
        return response;
    }

    public Response<VideoInfo> getVideoInfo(String articleName, String types, int maxQuality,
                                            String appVersion) throws IOException {
        // This and the later methods without a timeOutMillis parameter get no deadline; only the
        // client's connect and read/write timeouts limit them.
        return jsonService.getVideoInfo(articleName, types, maxQuality, appVersion).execute();
    }

    public Response<IssueMeta> getIssueMeta(String issueGroup, String appVersion)
            throws IOException {
        return jsonService.getIssueMeta(issueGroup, appVersion, "ix",
                deviceId, "android", Constants.DEVICE_NAME, userAgent).execute();
    }

    public Response<UselessResult> sendFeedback(String clientId, String sessionId, String feedback,
                                                String email)
            throws IOException {
        // The service receives sessionId before clientId, the reverse of this method's parameter
        // order.
        return jsonService.sendFeedback("ix", sessionId, clientId, feedback,
                email, userAgent).execute();
    }

    public Response<UselessResult> requestDvdLink(String issueGroup, String email)
            throws IOException {
        return jsonService.requestDvdLink(issueGroup, email, Constants.DEVICE_NAME, userAgent)
                .execute();
    }

    public Response<BookmarkTokenWrapper> getBookmarkToken(String clientId, String sessionId)
            throws IOException {
        return jsonService.getBookmarkToken("ix", deviceId, clientId,
                sessionId, userAgent).execute();
    }

    public Response<BookmarkWrapper> syncBookmarks(String clientId, String sessionId,
                                                   List<Bookmark> clientBookmarks,
                                                   String appVersion) throws IOException {
        // Serializes the bookmark list to a JSON string with a fresh ObjectMapper; the service
        // gets it as a single string argument. A serialization failure surfaces as an IOException
        // before any request is made.
        String json = new ObjectMapper().writeValueAsString(clientBookmarks);
        return jsonService.syncBookmarks("ix", clientId, sessionId, json,
                userAgent, appVersion).execute();
    }

    public Response<BookmarkWrapper> getBookmarks(String clientId, String sessionId,
                                                  String appVersion) throws IOException {
        return jsonService.getBookmarks("ix", clientId, sessionId, userAgent,
                appVersion).execute();
    }

    /**
     * This overload also filters by articleTypes, while the one below searches without that
     * filter; pageIndex and maxPageSize are passed through unchecked.
     */
    public Response<SearchWrapper> search(List<String> articleTypes, String query, int pageIndex,
                                          int maxPageSize) throws IOException {
        return jsonService.search("ix", query, articleTypes, pageIndex,
                maxPageSize, userAgent).execute();
    }

    public Response<SearchWrapper> search(String query, int pageIndex, int maxPageSize)
            throws IOException {
        return jsonService.search("ix", query, pageIndex, maxPageSize,
                userAgent).execute();
    }

    public Response<IssueWrapper> verifyGooglePurchase(String signedData, String signature,
                                                       String jsonContentBase64,
                                                       String streetDate) throws IOException {
        // Both purchase checks return an IssueWrapper. The Google variant forwards the signed
        // data, the signature and the Base64 content; the Amazon variant forwards the request id,
        // user id and SKU.
        return jsonService.verifyGooglePurchase("ix", deviceId, signedData,
                signature, Constants.DEVICE_NAME, jsonContentBase64, streetDate, userAgent)
                .execute();
    }

    public Response<IssueWrapper> verifyAmazonPurchase(String requestId, String userId,
                                                       String sku, String streetDate)
            throws IOException {
        return jsonService.verifyAmazonPurchase("ix", deviceId, requestId,
                userId, Constants.DEVICE_NAME, sku, streetDate, userAgent).execute();
    }

    public Response<UselessResult> registerPushToken(boolean hasPermission, String token)
            throws IOException {
        // Registration sends the permission flag as 1 or 0; removal below needs only the token.
        return jsonService.registerPushToken("ix",
                hasPermission ? 1 : 0, "android", token, userAgent).execute();
    }

    public Response<UselessResult> removePushToken(String token) throws IOException {
        return jsonService.removePushToken("ix", "android", token,
                userAgent).execute();
    }

    public Response<ContentPage> getContentPage(String articleId) throws IOException {
        return jsonService.getContentPage(articleId).execute();
    }

    public Response<StreamPage> getStreamPage(String pageId) throws IOException {
        return jsonService.getStreamPage(pageId).execute();
    }

    public Response<BaseStructure> getBaseStructure(String timestamp) throws IOException {
        return jsonService.getBaseStructure(timestamp).execute();
    }

    /// XML ///

    public Response<PromotionWrapper> getPromotion(boolean hasPermission, long timeOutMillis)
            throws IOException {
        // All arguments are literals except the audience string, which hasPermission chooses;
        // otherwise this follows the same deadline pattern as getSetup.
        Call<PromotionWrapper> responseCall = xmlService.getPromotion(
                "ix", "android", "tablet",
                hasPermission ? "abonnent" : "einzelheft",
                2);
        Runnable cancelDeadline = timeOutMillis > 0
                ? scheduleDeadline(responseCall, timeOutMillis) : null;
        Response<PromotionWrapper> response = responseCall.execute();
        cancelDeadline(cancelDeadline);
        return response;
    }

    public Response<NotificationsWrapper> getNotifications(boolean hasPermission,
                                                           long timeOutMillis) throws IOException {
        // Same arguments and deadline handling as getPromotion, against the notifications
        // endpoint.
        Call<NotificationsWrapper> responseCall = xmlService.getNotifications(
                "ix", "android", "tablet",
                hasPermission ? "abonnent" : "einzelheft",
                2);
        Runnable cancelDeadline = timeOutMillis > 0
                ? scheduleDeadline(responseCall, timeOutMillis) : null;
        Response<NotificationsWrapper> response = responseCall.execute();
        cancelDeadline(cancelDeadline);
        return response;
    }

    /**
     * Decodes a failed JSON response's error body with the JSON adapter's Jackson converter.
     * Jackson parse failures are IOExceptions, so a body that is not valid ResponseStatus JSON,
     * such as an HTML error page, yields a ResponseStatus built with 400 instead of an exception.
     */
    public ResponseStatus convertErrorBody(ResponseBody errorBody) {
        Converter<ResponseBody, ResponseStatus> converter =
                jsonRestAdapter.responseBodyConverter(ResponseStatus.class, new Annotation[0]);

        ResponseStatus errorStatus;
        try {
            errorStatus = converter.convert(errorBody);
        } catch (IOException e) {
            errorStatus = new ResponseStatus(400);
        }

        return errorStatus;
    }

}
