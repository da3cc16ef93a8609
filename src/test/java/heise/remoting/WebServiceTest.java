/*
 * Drives every WebService call against a local MockWebServer and compares what was sent, as one
 * decoded string, with the expected method, path, query and form body. The static block points the
 * "server" property at the mock before Constants is read. setUp drops the cached WebService so
 * each test builds its own, and call() pairs exactly one queued reply with one taken request. The
 * server and its reply queue are shared by all tests, so a call that sends nothing, or a leftover
 * reply, shifts every later comparison.
 */
package heise.remoting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;

import heise.model.json.Bookmark;
import heise.utils.CombinedTrustManager;
import heise.utils.HeiseKeystore;
import heise.utils.Preferences;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HeldCertificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * Shared by all tests; it serves replies in the order they were queued.
     */
    private static final MockWebServer server = new MockWebServer();

    static {
        // This runs before MODEL's initializer below touches Constants, so SERVER, read once when
        // Constants loads, gets the mock's address; declaring MODEL above this block would break
        // that order.
        System.setProperty("server", server.url("/").toString());
    }

    /**
     * DEVICE_NAME holds a space, and call() URL-decodes, so the expected string can keep it as is.
     */
    private static final String MODEL = "&model=" + Constants.DEVICE_NAME;
    /**
     * Holds the last request taken by call(), so tests can read its headers after the string
     * check.
     */
    private static RecordedRequest request;
    private WebService webService;
    private String id;

    @Before
    public void setUp() throws Exception {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        webService = WebService.getInstance(context);
        // This is the same stored id that the calls are expected to send as device_id.
        id = Preferences.getInstance(context).getUniqueDeviceId(context);
    }

    // WebService is made once per process; each test makes it anew.
    private static void reset() throws Exception {
        // Depends on the private static field being named instance; renaming it makes this throw
        // NoSuchFieldException.
        Field instance = WebService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // Answers the call with body, which its model must read; gives what the call sent, decoded.
    private static String call(String body, Callable<Response<?>> call) throws Exception {
        // The reply is queued before the call so the mock can answer at once; takeRequest then
        // blocks until the request arrives.
        server.enqueue(new MockResponse().setBody(body));
        call.call();
        request = server.takeRequest();
        // For example, a GET has an empty body, so getSetup yields "GET setup?app=ix&...&version=1
        // " with a trailing space, while a POST gives "POST feedback app=ix&...", with the prefix
        // cut from the path.
        return URLDecoder.decode(request.getMethod() + " " + request.getPath() + " "
                + request.getBody().readUtf8(), "UTF-8").replace("/zsdb/4/", "");
    }

    @Test
    public void getInstanceIsMadeOnceWithTheCombinedTrustStore() throws Exception {
        // getInstance(null) returns the instance from setUp without reading the context.
        // HeiseKeystore.getInstance(null) also needs an instance to exist already, because
        // building one reads resources from the context.
        assertSame(webService, WebService.getInstance(null));
        KeyStore keyStore = HeiseKeystore.getInstance(null).getKeyStore();
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
        // Adds the CA to the shared singleton keystore, where it stays for the rest of the
        // process; it must be there before the manager is built.
        keyStore.setCertificateEntry("ca", ca.certificate());
        CombinedTrustManager trustManager = new CombinedTrustManager(keyStore);
        assertTrue(List.of(trustManager.getAcceptedIssuers()).contains(ca.certificate()));
        // A leaf signed by the CA fails the platform store and passes the local one. The unrelated
        // self-signed leaf fails both, and the local manager's exception is what surfaces.
        trustManager.checkServerTrusted(new X509Certificate[]{
                new HeldCertificate.Builder().signedBy(ca).build().certificate()}, "RSA");
        assertThrows(CertificateException.class, () -> trustManager.checkServerTrusted(
                new X509Certificate[]{new HeldCertificate.Builder().build().certificate()}, "RSA"));
        reset();
        // With the instance cleared, getInstance must build again, and the null context is
        // expected to end that in NullPointerException.
        assertThrows(NullPointerException.class, () -> WebService.getInstance(null));
    }

    @Test
    public void issueCalls() throws Exception {
        // true becomes permission=1, and the default screen gives device=phone. The last argument,
        // 0, does not cut the call off, as the slow call in deadlineAndNotifications shows.
        assertEquals("GET setup?app=ix&permission=1&os=android&device=phone" + MODEL
                + "&version=1 ", call("{}", () -> webService.getSetup(true, "1", 0)));
        assertEquals("ix/3.5.7-183 (Android " + Build.VERSION.RELEASE + "; "
                + Constants.DEVICE_NAME + ")", request.getHeader("User-Agent"));
        assertEquals("GET kiosk?app=ix&permission=0&client=c&session=s&os=android&device=phone"
                + MODEL + "&version=1 ", call("{\"issues\":[{\"title\":\"t\"}]}",
                () -> webService.getKiosk(false, "c", "s", "1", 0)));
        // getIssues sends device_id but no device pair, and type and street_date come straight
        // from the first two arguments.
        assertEquals("GET issues?app=ix&device_id=" + id + "&type=t&street_date=d&os=android"
                + MODEL + "&version=1 ", call("{}", () -> webService.getIssues("t", "d", "1", 0)));
        assertEquals("GET issue/g?version=1&app=ix&device_id=" + id + "&os=android" + MODEL
                + " ", call("{}", () -> webService.getIssueMeta("g", "1")));
    }

    @Test
    public void articleCalls() throws Exception {
        assertEquals("GET video/a?types=t&max_quality=3&version=1 ", call(
                "{\"videos\":[{\"url\":\"u\"}]}", () -> webService.getVideoInfo("a", "t", 3, "1")));
        // The list goes out as one article_type pair per element, in list order, and the call
        // without a list leaves the pair out.
        assertEquals("GET search?app=ix&query=q&article_type=a&article_type=b&page=1&page_size=2 ",
                call("{\"articles\":[{\"text\":\"x\"}]}",
                        () -> webService.search(List.of("a", "b"), "q", 1, 2)));
        assertEquals("GET search?app=ix&query=q&page=0&page_size=2 ",
                call("{}", () -> webService.search("q", 0, 2)));
        assertEquals("GET content/a ", call("{}", () -> webService.getContentPage("a")));
        assertEquals("GET stream/p ", call("{}", () -> webService.getStreamPage("p")));
        assertEquals("GET structure/1 ", call("{}", () -> webService.getBaseStructure("1")));
        // XML paths keep /digimag/, because call() strips only the JSON prefix. device=tablet is
        // expected here even at the default screen size, and true maps to user=abonnent.
        assertEquals("GET /digimag/promotion?app=ix&os=android&device=tablet&user=abonnent&api=2 ",
                call("<p/>", () -> webService.getPromotion(true, 0)));
    }

    @Test
    public void userCalls() throws Exception {
        // Form fields keep the interface's parameter order, not the argument order: client c is
        // passed first but sent third.
        assertEquals("POST feedback app=ix&session=s&client=c&feedback=f&email=e",
                call("{}", () -> webService.sendFeedback("c", "s", "f", "e")));
        // The DVD request carries no app field, only the group, the address and the model.
        assertEquals("POST dvd issue_group=g&email=e" + MODEL,
                call("{}", () -> webService.requestDvdLink("g", "e")));
        assertEquals("POST push/register app=ix&permission=1&os=android&token=t",
                call("{}", () -> webService.registerPushToken(true, "t")));
        assertEquals("POST push/remove app=ix&os=android&token=t",
                call("{}", () -> webService.removePushToken("t")));
        // Both purchase checks add device_id and model themselves. Here the four arguments map in
        // order to request_id, user_id, sku and street_date; for Google they map to signed_data,
        // signature, content and street_date.
        assertEquals("POST purchase/amazon app=ix&device_id=" + id + "&request_id=r&user_id=u"
                + MODEL + "&sku=k&street_date=d",
                call("{}", () -> webService.verifyAmazonPurchase("r", "u", "k", "d")));
        assertEquals("POST purchase/google app=ix&device_id=" + id + "&signed_data=d&signature=s"
                + MODEL + "&content=j&street_date=d",
                call("{}", () -> webService.verifyGooglePurchase("d", "s", "j", "d")));
    }

    @Test
    public void bookmarks() throws Exception {
        // Both bookmark replies must parse into BookmarkWrapper, and created 5 checks that a
        // number reads into the long field.
        String bookmarks = "{\"bookmarks\":[{\"articleId\":\"a\",\"created\":5}]}";
        assertEquals("GET bookmarks/token?app=ix&device_id=" + id + "&client=c&session=s ",
                call("{}", () -> webService.getBookmarkToken("c", "s")));
        Bookmark bookmark = new Bookmark();
        bookmark.articleId = "a";
        // The list goes out as one JSON array in the bookmarks field; created was never set, so it
        // is sent as 0.
        assertEquals("POST bookmarks app=ix&client=c&session=s&bookmarks=[{\"articleId\":\"a\","
                + "\"created\":0}]&version=1",
                call(bookmarks, () -> webService.syncBookmarks("c", "s", List.of(bookmark), "1")));
        assertEquals("GET bookmarks?app=ix&client=c&session=s&version=1 ",
                call(bookmarks, () -> webService.getBookmarks("c", "s", "1")));
    }

    @Test
    public void convertErrorBody() {
        // A JSON error body maps onto ResponseStatus. A body that is not JSON, such as "<", is
        // expected to yield code 400.
        assertEquals("m", webService.convertErrorBody(
                ResponseBody.create(null, "{\"code\":404,\"message\":\"m\"}")).message);
        assertEquals(400, webService.convertErrorBody(ResponseBody.create(null, "<")).code);
    }

    @Test
    public void deadlineAndNotifications() throws Exception {
        // Off the main thread, as in the app.
        server.enqueue(new MockResponse().setBody("{}").setHeadersDelay(1, TimeUnit.SECONDS));
        // Each reply's headers wait one second, longer than the first call's 100 ms deadline, so
        // that call cannot finish before it is cancelled.
        server.enqueue(new MockResponse().setBody("{}").setHeadersDelay(1, TimeUnit.SECONDS));
        Future<?> cancelled = Executors.newCachedThreadPool()
                .submit(() -> webService.getSetup(false, "1", 100));
        Future<?> slow = Executors.newCachedThreadPool()
                .submit(() -> webService.getKiosk(true, "c", "s", "1", 0));
        // Gives both requests real time to reach the mock before the main looper's fake clock
        // moves.
        Thread.sleep(300);
        // Advancing the main looper by 100 ms runs the cancel that getSetup's 100 scheduled there,
        // so cancelled fails while its request is still waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertThrows(ExecutionException.class, cancelled::get);
        // With deadline 0, getKiosk waits out the full second and returns normally.
        slow.get();
        // Drains both recorded requests so that call() below takes the notifications request and
        // not one of these.
        server.takeRequest();
        server.takeRequest();
        // false maps to user=einzelheft, and the 10_000 deadline is far longer than the immediate
        // reply.
        assertEquals("GET /digimag/notifications?app=ix&os=android&device=tablet&user=einzelheft"
                + "&api=2 ", call("<n><notification>N</notification></n>",
                () -> webService.getNotifications(false, 10_000)));
        // A call that returned leaves no cancel behind.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSendsTablet() throws Exception {
        // The sw600dp qualifier makes the same kiosk call send device=tablet instead of phone.
        assertTrue(call("{}", () -> webService.getKiosk(true, "c", "s", "1", 0))
                .contains("&device=tablet&"));
    }
}
