/*
 * Stand-in for the app's own server, which can't be had: a small working replacement on this
 * machine, HTTP on PORT (the server_base_url resource, http://localhost:18771) and the chat/live
 * web socket on SOCKET_PORT. It keeps its data in memory (Store) and does the work each request
 * asks for. This file is the routing core; each part of the app adds its endpoints in its own file
 * (AccountEndpoints, PeopleEndpoints, ChatEndpoints, FileEndpoints, ...) and its socket packets in
 * SocketHub. Started in-process by the start runner and the tests (start/stop/reset), or alone:
 * main.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final int PORT = 18771;
    public static final int SOCKET_PORT = 18772;
    public static final String BASE_URL = "http://localhost:" + PORT;
    public static final String SOCKET_URL = "ws://localhost:" + SOCKET_PORT;

    /** One endpoint: returns a JSONObject reply or a Call.Raw. */
    interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    private static final Map<String, Endpoint> routes = new HashMap<>();
    private static final Map<String, Boolean> needsUser = new HashMap<>();
    static volatile Store store = new Store();
    static SocketHub hub;
    private static HttpServer http;

    static {
        AccountEndpoints.register();
        PeopleEndpoints.register();
        ChatEndpoints.register();
        FileEndpoints.register();
        LiveEndpoints.register();
        StoriesEndpoints.register();
        MoneyEndpoints.register();
        OldEndpoints.register();
    }

    private StandInServer() {
    }

    /** An endpoint open to anyone. */
    static void open(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
        needsUser.put(path, false);
    }

    /** An endpoint for a signed-in user; others get msgId 1009 (session timed out). */
    static void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
        needsUser.put(path, true);
    }

    /**
     * Starts both servers, once. A copy of this class loaded by another class loader (another
     * test sandbox) that still holds the ports is stopped first.
     */
    public static synchronized void start() throws IOException {
        if (http != null) return;
        Object other = System.getProperties().get(StandInServer.class.getName());
        if (other instanceof Runnable) ((Runnable) other).run();
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
        http.createContext("/", StandInServer::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        hub = new SocketHub(SOCKET_PORT);
        hub.startAndWait();
        System.getProperties().put(StandInServer.class.getName(), (Runnable) StandInServer::stop);
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (hub != null) {
            hub.shutdown();
            hub = null;
        }
        System.getProperties().remove(StandInServer.class.getName());
    }

    /** Forgets all data: accounts, sessions, messages, files. */
    public static void reset() {
        store = new Store();
        if (hub != null) hub.reset();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server: " + BASE_URL + " (web socket " + SOCKET_URL + "); Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            Object reply;
            Store current = store;
            Call call = new Call(exchange, current);
            synchronized (current) {
                call.user = call.findUser();
                String path = call.path.length() > 1 && call.path.endsWith("/") ? call.path.substring(0, call.path.length() - 1) : call.path;
                String key = routes.containsKey(path) ? path : prefix(path);
                Endpoint endpoint = routes.get(key);
                if (endpoint == null) {
                    reply = Call.notFound();
                } else if (needsUser.get(key) && call.user == null) {
                    reply = call.fail(1009, "Your session has timed out.");
                } else if (needsUser.get(key) && AccountEndpoints.phoneCheckPending(call.user, path)) {
                    reply = call.fail(1011, "Please verify your phone number to go on.");
                } else {
                    reply = endpoint.handle(call);
                }
                if (reply instanceof JSONObject) {
                    JSONObject json = (JSONObject) reply;
                    if (call.newSessionId != null) json.put("sessionId", call.newSessionId);
                    if (!json.has("state")) json.put("state", current.state(call.user));
                }
            }
            if (reply instanceof Call.Raw) {
                Call.Raw raw = (Call.Raw) reply;
                send(exchange, raw.status, raw.contentType, raw.bytes);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "/fileUpload/1/profilePhoto/1" is served by the endpoint registered as "/fileUpload/*". */
    private static String prefix(String path) {
        int second = path.indexOf('/', 1);
        return second < 0 ? path : path.substring(0, second) + "/*";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
