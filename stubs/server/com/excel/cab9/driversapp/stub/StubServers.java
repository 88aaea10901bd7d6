package com.excel.cab9.driversapp.stub;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's outside servers (not the real ones, which can't be had here), bound to the
 * loopback addresses that target/stub/hosts gives their names (jdk.net.hosts.file, see stubs/prepare.sh):
 *   https://apim.taxiplatform.example      -> login host of the platform API   (PlatformApi)
 *   https://nodejs-api.taxiplatform.example -> platform REST API                (PlatformApi)
 *   https://api.fenvevo.com                 -> card reader's token service     (CardReaderTokens)
 *   http://routing.example                  -> routing service                 (PlatformApi)
 *   https://socket-api.example              -> socket.io server (netty-socketio)
 *   http://127.0.0.1:18080/__log            -> what every stand-in received, one line each
 *   http://127.0.0.1:18080/__offer          -> POST: the platform offers a booking to a driver (push data back)
 * It runs as a JVM of its own (main), started by Maven before the tests and by the start command.
 */
public final class StubServers {
    public static final List<String> LOG = new CopyOnWriteArrayList<>();
    public static final int CONTROL_PORT = 18080;

    private StubServers() {}

    /** Reads the log of the servers from another process. */
    public static String fetchLog() throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + CONTROL_PORT + "/__log").openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Waits until the servers answer. */
    public static void awaitUp(long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            try { fetchLog(); return; } catch (IOException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(100);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String dir = System.getProperty("stub.dir", "target/stub");
        char[] pass = "changeit".toCharArray();
        PlatformApi api = new PlatformApi(System.getProperty("stub.drivers", "stubs/server/drivers.json"),
                System.getProperty("stub.bookings", "stubs/server/bookings.json"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        for (String[] host : new String[][] {
                {"127.0.0.2", "nodejs-api"}, {"127.0.0.3", "apim"}, {"127.0.0.6", "fenvevo"}}) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(host[0], 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", ex -> rest(api, host[1], ex));
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        HttpServer routing = HttpServer.create(new InetSocketAddress("127.0.0.5", 80), 0);
        routing.createContext("/", ex -> rest(api, "routing", ex));
        routing.setExecutor(Executors.newCachedThreadPool());
        routing.start();

        HttpServer control = HttpServer.create(new InetSocketAddress("127.0.0.1", CONTROL_PORT), 0);
        control.createContext("/__log", ex -> reply(ex, 200, "text/plain", String.join("\n", LOG)));
        // The tests play the push host: POST /__offer?driver=&booking=&seconds= makes an offer, answering the push data.
        control.createContext("/__offer", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            PlatformApi.Response res;
            try {
                res = !ex.getRequestMethod().equals("POST") ? PlatformApi.Response.error(405, "POST only.")
                        : api.offer(Integer.parseInt(q.get("driver")), q.get("booking"), Long.parseLong(q.getOrDefault("seconds", "60")));
            } catch (NumberFormatException e) {
                res = PlatformApi.Response.error(400, "driver and seconds must be whole numbers.");
            }
            reply(ex, res.code, "application/json", res.body);
        });
        control.setExecutor(Executors.newCachedThreadPool());
        control.start();

        com.corundumstudio.socketio.Configuration cfg = new com.corundumstudio.socketio.Configuration();
        cfg.setHostname("127.0.0.4");
        cfg.setPort(443);
        cfg.getSocketConfig().setReuseAddress(true); // netty-socketio defaults to false: EADDRINUSE for ~60 s after a run
        cfg.setKeyStoreFormat("PKCS12");
        cfg.setKeyStore(new FileInputStream(dir + "/server.p12"));
        cfg.setKeyStorePassword("changeit");
        // Only a valid login token (query "authorization") connects; the client keeps its driver id.
        cfg.setAuthorizationListener(h -> {
            Integer id = api.driverOfToken(h.getSingleUrlParam("authorization"));
            return id == null ? AuthorizationResult.FAILED_AUTHORIZATION : new AuthorizationResult(true, Map.of("driver", id));
        });
        SocketIOServer io = new SocketIOServer(cfg);
        io.addConnectListener(c -> LOG.add("socket connect " + c.get("driver")));
        for (String event : new String[] {"SEND_LOCATION", "DRIVER_SHIFT_UPDATE"}) {
            io.addEventListener(event, Map.class, (client, data, ack) -> {
                LOG.add("socket " + client.get("driver") + " " + event + " " + PlatformApi.GSON.toJson(data));
                // The position is kept: offers tell the driver how far the pickup is.
                if (event.equals("SEND_LOCATION")) api.located(client.get("driver"), PlatformApi.GSON.toJsonTree(data).getAsJsonObject());
            });
        }
        io.start();
        System.out.println("stub servers up");
        Thread.currentThread().join();
    }

    private static void rest(PlatformApi api, String host, HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
        LOG.add(host + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " body=" + (multipart ? raw.length + " bytes multipart" : body)));
        PlatformApi.Request req = new PlatformApi.Request(host, ex.getRequestMethod(), path,
                query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
        req.rawQuery = ex.getRequestURI().getRawQuery(); // routing repeats "point"
        req.raw = raw;
        PlatformApi.Response res;
        try {
            res = api.handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = PlatformApi.Response.error(500, e.toString());
        }
        if (res.bytes != null) send(ex, res.code, res.type, res.bytes);
        else reply(ex, res.code, "application/json", res.body);
    }

    /** Parses a query string or a form body (a=b&c=d). */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
