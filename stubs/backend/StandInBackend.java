// Stand-in for the app's backend server, which can't be had here: a loopback HTTP server with real in-memory state.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.Model.Card;
import backend.Model.Order;
import backend.Model.Photo;
import backend.Model.Radar;
import backend.Model.Session;
import backend.Model.Trip;
import backend.Model.User;

/**
 * The stand-in backend. The app's real backend can't be had here, so this server answers the endpoints the app calls
 * in the shapes its parsers read, from state kept in memory and seeded from one
 * data file (stubs/backend/seed.json). It binds to the loopback address only. SMS codes are random per request and
 * printed on this server's console, its stand-in for SMS delivery.
 *
 * <p>Run: {@code java -cp <classes>:gson-2.8.5.jar backend.StandInBackend [port] [seed file]} (defaults 18080 and
 * stubs/backend/seed.json, relative to the project root). Tests use {@link #start(int, File)}, {@link #baseUrl()},
 * {@link #stop()} and the read-only accessors at the end of this class.
 */
public final class StandInBackend {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_SEED = "stubs/backend/seed.json";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();
    /** The headers of the last request to each path, for tests. */
    private final Map<String, Headers> lastHeaders = new ConcurrentHashMap<>();
    /** The number of requests to each path, for tests. */
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();

    private StandInBackend(int port, File seed) throws IOException {
        store = new Store(seed);
        AuthApi.register(router, store);
        ProfileApi.register(router, store);
        MapApi.register(router, store);
        RentApi.register(router, store);
        AdminApi.register(router, store);
        PayApi.register(router, store);
        PaymentPages.register(router, store);
        ChatApi.register(router, store);
        Pages.register(router, store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store.selfUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File seed = new File(args.length > 1 ? args[1] : DEFAULT_SEED);
        StandInBackend backend = start(port, seed);
        System.out.println("[stand-in backend] listening on " + backend.baseUrl() + " with seed " + seed.getPath());
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                backend.stop();
                return;
            }
        }
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static StandInBackend start(int port, File seed) throws IOException {
        StandInBackend b = new StandInBackend(port, seed);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        lastHeaders.put(ex.getRequestURI().getRawPath(), ex.getRequestHeaders());
        requestCounts.merge(ex.getRequestURI().getRawPath(), 1, Integer::sum);
        Http.Resp resp;
        try {
            Http.Req req = new Http.Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            synchronized (store) {
                resp = router.dispatch(req);
            }
        } catch (Http.ApiError e) {
            resp = Http.Resp.error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = Http.Resp.error(500, "Internal error: " + e);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", resp.contentType);
        for (String c : resp.cookies) h.add("Set-Cookie", c);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- read-only views of the state, for tests ----

    /** The last SMS code made for the phone (digits only), as printed on the console; null if none. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCodes.get(Store.digits(phone));
        }
    }

    /** The id of the user with this phone, or null. */
    public String userIdByPhone(String phone) {
        synchronized (store) {
            User u = store.userByPhone(phone);
            return u == null ? null : u.id;
        }
    }

    /** The user a sessid cookie belongs to, or null. */
    public String sessionUser(String sessid) {
        synchronized (store) {
            Session s = store.sessions.get(sessid);
            return s == null ? null : s.userId;
        }
    }

    /** The bonus balance as the app shows it, e.g. "150.00"; negative means debt. */
    public String balance(String userId) {
        synchronized (store) {
            return Js.money(store.users.get(userId).balanceKops);
        }
    }

    /** The user's cards as "id *last4" with " (default)" on the default one. */
    public List<String> cards(String userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Card c : store.users.get(userId).cards) out.add(c.id + " *" + c.last4 + (c.isDefault ? " (default)" : ""));
            return Collections.unmodifiableList(out);
        }
    }

    /** The user's finished trips, oldest first, as "id carId cost" (cost in rubles, e.g. "trip-7 car-1 12.00"). */
    public List<String> trips(String userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Trip t : store.users.get(userId).trips) {
                out.add(t.id + " " + t.carId + " " + Js.money(t.bill.totalKops + t.bill.packKops));
            }
            return Collections.unmodifiableList(out);
        }
    }

    /** The state of the user's current order ("Book", "Inspect", "Drive", "Park") or null. */
    public String orderState(String userId) {
        synchronized (store) {
            Order o = store.orderOf(store.users.get(userId));
            return o == null ? null : o.state;
        }
    }

    /** The user holding the car, or null when it is free. */
    public String carHolder(String carId) {
        synchronized (store) {
            Order o = store.orderOfCar(carId);
            return o == null ? null : o.userId;
        }
    }

    /** The user's radars as "id searching|found:carId|over". */
    public List<String> radars(String userId) {
        synchronized (store) {
            long now = store.now();
            List<String> out = new ArrayList<>();
            for (Radar r : store.users.get(userId).radars) {
                out.add(r.id + " " + (r.searching(now) ? "searching" : r.foundCarId != null ? "found:" + r.foundCarId : "over"));
            }
            return Collections.unmodifiableList(out);
        }
    }

    /** The named header of the last request to the path (e.g. "/profile/userinfo"); null if none came or it had none. */
    public String lastHeader(String path, String name) {
        Headers headers = lastHeaders.get(path);
        return headers == null ? null : headers.getFirst(name);
    }

    /** How many requests came to the path (e.g. "/api/cars") since the server started. */
    public int requestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    /** The car's photo gallery as "photoId troubleType", in order. */
    public List<String> carPhotos(String carId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Photo p : store.cars.get(carId).gallery) out.add(p.id + " " + p.troubleType);
            return Collections.unmodifiableList(out);
        }
    }

    /** The condition the user's current order holds (as JSON text), or null. */
    public String orderCondition(String userId) {
        synchronized (store) {
            Order o = store.orderOf(store.users.get(userId));
            return o == null || o.condition == null ? null : o.condition.toString();
        }
    }

    /** What an operator does from the backend's console: queues a page (a path on this server) to pop up once for the user. */
    public void sendPopup(String userId, String path) {
        synchronized (store) {
            store.users.get(userId).popups.add(path);
        }
    }

    /** The push tokens registered for the user. */
    public List<String> pushTokens(String userId) {
        synchronized (store) {
            return Collections.unmodifiableList(new ArrayList<>(store.users.get(userId).pushTokens));
        }
    }

    /** Whether the user's account is validated (by sign-up documents or the chat). */
    public boolean validated(String userId) {
        synchronized (store) {
            return store.users.get(userId).validated;
        }
    }

    /** The first name of the user, or of the new customer the sign-up chat is registering; null if neither. */
    public String firstName(String userId) {
        synchronized (store) {
            User u = store.users.containsKey(userId) ? store.users.get(userId) : store.newCustomers.get(userId);
            return u == null ? null : u.firstName;
        }
    }
}
