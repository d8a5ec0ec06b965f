/*
 * Fetches a versioned JSON config, merges the section for the current version into one object and
 * caches it in CacheStore under the primary CDN URL; the log setting and EU country codes are
 * later read from that entry. requestConfig answers at once when the cache is valid or a failure
 * is recent. Otherwise it queues the callback and starts one download, and callers arriving while
 * it runs only join the queue. A failed primary download falls back to the backup URL, and a
 * backup failure stores its time in SharedPreferences, blocking new attempts for the expiry
 * window. onFetchComplete then answers and clears every queued callback and clears the fetching
 * flag.
 */
package jp.obnotia.vamp.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import internal.lib.common.util.json.parser.JsonParser;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.core.cache.CacheEntry;
import jp.obnotia.vamp.core.cache.CacheStore;
import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.core.http.LoadCallback;
import jp.obnotia.vamp.core.http.NetworkLoader;
import jp.obnotia.vamp.core.http.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {

    /**
     * Single shared instance, so the flags, failure time and callback queue are common to all
     * callers.
     */
    private final static CloudConfig instance = new CloudConfig();

    /**
     * Retry window after a final failure; a null expiry makes every check due.
     */
    private CacheExpiry expiry = CacheExpiry.createDefault();

    /**
     * Wall-clock millis of the last final failure. Zero means none, so the first check passes,
     * since the current time minus zero far exceeds 86,400,000.
     */
    private long failedDate = 0L;

    /**
     * Lets requestConfig read the persisted failure time only on its first call, so a failure
     * saved earlier still blocks retries.
     */
    private boolean loaded = false;

    /**
     * Set when a download starts and cleared at the end of onFetchComplete; while set, new
     * requests only join callbacks.
     */
    private boolean fetching = false;
    /**
     * Callbacks waiting on the running download; each gets the shared result and the list is then
     * cleared.
     */
    private ArrayList<FetchCallback> callbacks = new ArrayList<>();

    public interface FetchCallback {
        void onFetched(boolean success);
    }

    public static CloudConfig getInstance() {
        return instance;
    }

    private CloudConfig() {
        fetching = false;
        loaded = false;
        failedDate = 0;
    }

    /**
     * Either answers the callback at once or queues it for the end of the running download.
     */
    public void requestConfig(final Context context, FetchCallback callback) {
        if (context == null) {
            callback.onFetched(false);
            return;
        }

        if (!loaded) {
            SharedPreferences pref = context.getSharedPreferences("jp.obnotia.vamp.CloudConfiguration",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                failedDate = pref.getLong("failed_date", 0L);
            }
            loaded = true;
        }

        // バージョンチェック
        boolean exist = false;
        SharedPreferences pref = context.getSharedPreferences("jp.obnotia.vamp.CloudConfiguration",
                Context.MODE_PRIVATE);
        // The cache counts only if the stored latestVersion equals the current version, or if
        // preferences are unavailable. A first run (default "") or a stored "v8" leaves exist
        // false and forces a download.
        if (pref == null || getConfigVersion().equals(pref.getString("latestVersion", ""))) {
            // キャッシュが存在しているかチェック
            try {
                // Any exception while reading the store leaves exist false, so a download is
                // tried.
                exist = CacheStore.getInstance(context).get("https://config-cdn.example/config.json").isValid();
            } catch (Exception e) {
                // 読み込みに失敗した場合はキャッシュ無しとして扱う
            }
        }
        if (exist) {
            callback.onFetched(true);
            return;
        }

        // 前回の取得失敗から一定時間経過しているかチェック
        long currentMillis = System.currentTimeMillis();
        // Example: a failure stored at time T makes every request before T + 86,400,000 ms get
        // false with no network call.
        boolean shouldUpdate = expiry == null || (currentMillis - failedDate) >= expiry.getTtlMillis();
        if (!shouldUpdate) {
            callback.onFetched(false);
            return;
        } else {
            // Queued before the fetching check so a request made during a download gets that
            // download's result.
            callbacks.add(callback);
            if (fetching) {
                return;
            }
            fetching = true;

            // Test mode goes straight to the backup URL, so its failure is final at once.
            if (VAMP.isTestMode()) {
                downloadConfig(context, "https://config-backup.example/config.json");
            } else {
                downloadConfig(context, "https://config-cdn.example/config.json");
            }
        }
    }

    /**
     * A primary-URL failure only starts the backup download and returns, leaving fetching set and
     * callbacks queued. A backup failure sets and persists failedDate. After a final result,
     * latestVersion is set to the current version even on failure, and every queued callback gets
     * the same success value.
     */
    private static void onFetchComplete(CloudConfig configuration, Context context, String url, boolean success) {
        if (!success) {
            if ("https://config-cdn.example/config.json".equals(url)) {
                configuration.downloadConfig(context, "https://config-backup.example/config.json");
                return;
            }
            configuration.failedDate = System.currentTimeMillis();

            SharedPreferences pref = context.getSharedPreferences("jp.obnotia.vamp.CloudConfiguration",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("failed_date", configuration.failedDate);
                editor.apply();
            }
        }

        SharedPreferences pref = context.getSharedPreferences("jp.obnotia.vamp.CloudConfiguration",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("latestVersion", getConfigVersion());
            editor.apply();
        }

        // 登録済みのコールバックに結果を通知する
        for (FetchCallback callback : configuration.callbacks) {
            if (callback != null) {
                callback.onFetched(success);
            }
        }
        // Queue is cleared before fetching is reset, so the next request starts a fresh download
        // with a fresh queue.
        configuration.callbacks.clear();

        configuration.fetching = false;
    }

    /**
     * Serves both as the latestVersion marker in preferences and as the key of the config section
     * in the downloaded JSON.
     */
    public static String getConfigVersion() {
        return "v9";
    }

    /**
     * A non-200 status, null response, missing body, or any parse or store error counts as failure
     * for this url; success means the merged config was written to the cache.
     */
    private void downloadConfig(final Context context, final String url) {
        NetworkLoader.getInstance().load(url, new LoadCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response == null || response.getStatusCode() != 200) {
                    onFetchComplete(CloudConfig.this, context, url, false);
                    return;
                }

                final ResponseBody responseBody = response.getBody();
                if (responseBody != null) {
                    try {
                        JSONObject rootObject = JsonParser.parse(responseBody.asString());
                        JSONArray versionArray = rootObject.getJSONArray(getConfigVersion());
                        JSONObject configJson = new JSONObject();
                        // Merges the objects of the version array into one; a later duplicate key
                        // wins, so [{"a":1},{"a":2,"b":3}] gives {"a":2,"b":3}.
                        for (int i = 0; i < versionArray.length(); i++) {
                            JSONObject element = versionArray.getJSONObject(i);
                            Iterator<String> it = element.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                configJson.put(key, element.get(key));
                            }
                        }
                        // Country codes sit at the JSON root, outside the version section, and are
                        // copied only when present.
                        JSONArray codeArray = rootObject.optJSONArray("EU_COUNTRY_CODES");
                        if (codeArray != null) {
                            configJson.put("EU_COUNTRY_CODES", codeArray);
                        }

                        // キャッシュの有効期限
                        int maxAgeSeconds = CacheExpiry.SECONDS_IN_30_DAYS;
                        CacheEntry entry = new CacheEntry(configJson.toString(), maxAgeSeconds);
                        // キャッシュに書き込む
                        CacheStore cacheStore = CacheStore.getInstance(context);
                        // Stored under the primary URL even when fetched from the backup, since
                        // requestConfig and the getters read only that key.
                        cacheStore.put(entry, "https://config-cdn.example/config.json");
                    } catch (Exception e) {
                        e.printStackTrace();

                        onFetchComplete(CloudConfig.this, context, url, false);
                        return;
                    }

                    onFetchComplete(CloudConfig.this, context, url, true);
                    return;
                } else {
                    onFetchComplete(CloudConfig.this, context, url, false);
                    return;
                }
            }

            @Override
            public void onFailure(String message) {
                onFetchComplete(CloudConfig.this, context, url, false);
            }
        });
    }

    /**
     * Reads the "log" string from the cached config; getString throws JSONException if the key is
     * missing.
     */
    public ConfigLog getConfigLog(Context context) throws JSONException {
        CacheStore cacheStore = CacheStore.getInstance(context);
        CacheEntry entry = cacheStore.get("https://config-cdn.example/config.json");
        JSONObject rootObject = JsonParser.parse(entry.content);

        return new ConfigLog(rootObject.getString("log"));
    }

    /**
     * EU圏コードのリストを取得する。
     *
     * @param context コンテキスト
     * @return EU圏コードのリスト
     * @throws JSONException Json抽出時に発生した例外（Config取得に失敗、データ形式不正など）
     */
    public ArrayList<String> getEuCountryCodes(Context context) throws JSONException {
        CacheStore cacheStore = CacheStore.getInstance(context);
        CacheEntry entry = cacheStore.get("https://config-cdn.example/config.json");
        JSONObject rootObject = JsonParser.parse(entry.content);
        // getJSONArray throws JSONException when the key is absent or not an array, for example
        // after a download that lacked EU_COUNTRY_CODES.
        JSONArray euCountryCodesJsonArray = rootObject.getJSONArray("EU_COUNTRY_CODES");
        if (euCountryCodesJsonArray == null) {
            throw new JSONException("JSONArray is null.");
        }
        ArrayList euCountryCodes = new ArrayList<>();
        int length = euCountryCodesJsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                // Elements are added as stored in the array, without conversion to String; null
                // slots from opt are skipped.
                Object element = euCountryCodesJsonArray.opt(i);
                if (element != null) {
                    euCountryCodes.add(element);
                }
            } catch (ClassCastException e) {
            }
        }
        return euCountryCodes;
    }
}
