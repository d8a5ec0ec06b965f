// Stand-in for the ad server at ad-server.example: answers an ad request (GET /adsv/v1?id=<location
// ID>[&scheduleid=<schedule ID>]) with JSON naming the mediation that serves the location and the
// schedule the ad is served under; a location it serves nothing for gets an empty object.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
    private final HttpsServer server;
    private final Map<String, String[]> mediations = new ConcurrentHashMap<>();
    private final AtomicInteger lastScheduleId = new AtomicInteger();

    /**
     * Listens on 127.0.0.1 at the port, with the key in the PKCS12 key store.
     */
    public AdServer(int port, String keyStorePath, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/adsv/v1", this::answer);
    }

    /**
     * The location is served by the mediation class with the ad ID.
     */
    public void setMediation(String locationId, String mediationClassName, String adId) {
        mediations.put(locationId, new String[]{mediationClassName, adId});
    }

    public void removeMediation(String locationId) {
        mediations.remove(locationId);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        JSONObject response = new JSONObject();
        String[] mediation = query.get("id") == null ? null : mediations.get(query.get("id"));
        try {
            if (mediation != null) {
                String scheduleId = query.get("scheduleid");
                response.put("scheduleid", scheduleId != null
                        ? scheduleId : String.valueOf(lastScheduleId.incrementAndGet()));
                response.put("mediation", new JSONObject()
                        .put("class", mediation[0])
                        .put("adid", mediation[1]));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
