/*
 * Starts a small JDK HttpServer on a loopback port that answers every path with one fixed status
 * and body, hands its URL to TestBackend.pointAppAt, and asks the injected RestApi for session
 * data. The first callback outcome comes back as a two-element array, so each test reads the error
 * code and message from it. The tests pin this mapping: 400 gives code 0 with the server's
 * message, 403 gives code 2 with it, 401 gives code 2 without it, an empty 500 gives code 2, and
 * an HTML 502 gives code 1 with no message.
 */
package online.lanvavex.app.data.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.TestBackend;
import online.lanvavex.app.presentation.di.Injector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How BackendService turns an HTTP answer into the error code and message its callers show. */
@RunWith(RobolectricTestRunner.class)
public class BackendErrorMappingTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // The null check covers a test that fails before any server was started; a delay of 0
        // stops it at once.
        if (server != null) server.stop(0);
    }

    /** Answers every request with the given status and body, and returns [code, message] of the app's error callback. */
    private Object[] errorFor(final int status, final String body) throws Exception {
        // One test calls errorFor several times, so the previous server is stopped before a new
        // one is bound.
        if (server != null) server.stop(0);
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 sends no body, while 0 would mean chunked;
            // {"message":"Car is taken"} is sent with its exact 26 bytes.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            // Nothing is written for an empty body, since none was declared.
            if (bytes.length > 0) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The port is read back after start because the system chose it.
        TestBackend.pointAppAt("http://127.0.0.1:" + server.getAddress().getPort());
        final List<Object[]> errors = new ArrayList<>();
        RestApi restApi = Injector.getInstance().provideConfigComponent().getBackendService();
        restApi.getSessionData(new RestApi.ResponseCallback<SessionData>() {
            // A success is recorded as "success", so an integer assertion fails plainly instead of
            // the wait timing out.
            @Override public void onSuccess(SessionData data) { errors.add(new Object[]{"success", null}); }
            @Override public void onDataNotAvailable(int errorCode, String message) { errors.add(new Object[]{errorCode, message}); }
        });
        // Waits at most 10000 ms; only the first outcome is returned.
        TestBackend.idleUntil(() -> !errors.isEmpty(), 10000);
        return errors.get(0);
    }

    @Test
    public void serverMessageReachesTheCallerOnlyForBusinessErrors() throws Exception {
        Object[] business = errorFor(400, "{\"message\":\"Car is taken\"}");
        assertEquals(0, business[0]);
        assertEquals("Car is taken", business[1]);

        Object[] forbidden = errorFor(403, "{\"message\":\"Blocked\"}");
        assertEquals(2, forbidden[0]);
        assertEquals("Blocked", forbidden[1]);

        // Same code as 403, but the 401 message is dropped.
        Object[] unauthorized = errorFor(401, "{\"message\":\"Sign in\"}");
        assertEquals(2, unauthorized[0]);
        assertNull(unauthorized[1]);
    }

    @Test
    public void emptyAndUnreadableBodies() throws Exception {
        Object[] empty = errorFor(500, "");
        assertEquals(2, empty[0]);
        // The body can't be parsed as JSON, which yields code 1 rather than the 2 of the empty
        // 500.
        Object[] notJson = errorFor(502, "<html>Bad gateway</html>");
        assertEquals(1, notJson[0]);
        assertNull(notJson[1]);
    }
}
