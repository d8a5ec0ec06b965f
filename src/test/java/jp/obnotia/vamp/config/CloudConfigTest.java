package jp.obnotia.vamp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jp.obnotia.vamp.core.cache.CacheEntry;
import jp.obnotia.vamp.core.cache.CacheStore;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

// With Conscrypt the handshake with the local HttpsServer fails; the JDK TLS reads the trustStore setting.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    private static final String CONFIG = "{\"v9\":[{\"log\":\"on\",\"a\":1},{\"log\":\"off\"}],"
            + "\"v8\":[{\"log\":\"old\"}],\"EU_COUNTRY_CODES\":[\"DE\",\"FR\"]}";
    private static final String CDN = "config-cdn.example";
    private static final String BACKUP = "config-backup.example";

    private static HttpsServer server;
    // Body served per host; null answers 500.
    private static volatile String cdnBody;
    private static volatile String backupBody;
    private static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    private final CloudConfig config = CloudConfig.getInstance();
    private final List<Boolean> results = new ArrayList<>();
    private final CloudConfig.FetchCallback callback = results::add;
    private Context context;
    private SharedPreferences pref;

    @BeforeClass
    public static void startServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/test/resources/test.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/config.json", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            hits.add(host);
            String body = CDN.equals(host) ? cdnBody : BACKUP.equals(host) ? backupBody : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        pref = context.getSharedPreferences("jp.obnotia.vamp.CloudConfiguration", Context.MODE_PRIVATE);
        restart();
        hits.clear();
        cdnBody = CONFIG;
        backupBody = CONFIG;
    }

    /** Resets the singleton as a new process would find it; what is persisted stays. */
    private void restart() throws Exception {
        for (String name : new String[] {"loaded", "fetching", "failedDate", "callbacks"}) {
            Field field = CloudConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(config);
            field.set(config, value instanceof Boolean ? false : value instanceof Long ? 0L : new ArrayList<>());
        }
        results.clear();
    }

    /** Runs the main looper until the background download has answered the given number of callers. */
    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(count, results.size());
    }

    @Test
    public void fetchesThenReadsAndAnswersFromCache() throws Exception {
        config.requestConfig(context, callback);
        await(1);
        assertEquals(Arrays.asList(true), results);
        assertEquals(Arrays.asList(CDN), hits);
        assertEquals("off", config.getConfigLog(context).log);
        assertEquals(Arrays.asList("DE", "FR"), config.getEuCountryCodes(context));

        // A valid cache of the same version answers at once, also after a restart.
        restart();
        config.requestConfig(context, callback);
        assertEquals(Arrays.asList(true), results);
        assertEquals(1, hits.size());
    }

    @Test
    public void fallsBackToBackup() throws Exception {
        cdnBody = null;
        config.requestConfig(context, callback);
        await(1);
        assertEquals(Arrays.asList(true), results);
        assertEquals(Arrays.asList(CDN, BACKUP), hits);
        assertEquals("off", config.getConfigLog(context).log);
    }

    @Test
    public void throttlesAfterFailureUntilExpiry() throws Exception {
        cdnBody = null;
        backupBody = null;
        config.requestConfig(context, callback);
        await(1);
        assertEquals(Arrays.asList(false), results);
        assertEquals(Arrays.asList(CDN, BACKUP), hits);
        // Nothing is cached: the readers throw their declared exception.
        assertThrows(JSONException.class, () -> config.getConfigLog(context));
        assertThrows(JSONException.class, () -> config.getEuCountryCodes(context));

        // Refused at once, in this process and after a restart.
        config.requestConfig(context, callback);
        assertEquals(Arrays.asList(false, false), results);
        restart();
        config.requestConfig(context, callback);
        assertEquals(Arrays.asList(false), results);
        assertEquals(2, hits.size());

        // 24 hours after the failure a download is allowed again.
        pref.edit().putLong("failed_date", System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1000).apply();
        restart();
        cdnBody = CONFIG;
        config.requestConfig(context, callback);
        await(1);
        assertEquals(Arrays.asList(true), results);
        assertEquals(3, hits.size());
    }

    @Test
    public void downloadsAgainOnVersionMismatch() throws Exception {
        CacheStore.getInstance(context).put(new CacheEntry("{\"log\":\"stale\"}", 3600),
                "https://config-cdn.example/config.json");
        pref.edit().putString("latestVersion", "v8").apply();
        config.requestConfig(context, callback);
        await(1);
        assertEquals(Arrays.asList(CDN), hits);
        assertEquals("off", config.getConfigLog(context).log);
        assertEquals("v9", pref.getString("latestVersion", ""));
    }

    @Test
    public void oneDownloadServesQueuedCallers() throws Exception {
        for (int i = 0; i < 3; i++) {
            config.requestConfig(context, callback);
        }
        await(3);
        assertEquals(Arrays.asList(true, true, true), results);
        assertEquals(Arrays.asList(CDN), hits);
    }

    @Test
    public void configMissingItsKeys() throws Exception {
        // With the version key but neither "log" nor the EU codes, the fetch succeeds and the
        // readers throw.
        cdnBody = "{\"v9\":[{\"a\":1}]}";
        config.requestConfig(context, callback);
        await(1);
        assertEquals(Arrays.asList(true), results);
        assertThrows(JSONException.class, () -> config.getConfigLog(context));
        assertThrows(JSONException.class, () -> config.getEuCountryCodes(context));
    }
}
