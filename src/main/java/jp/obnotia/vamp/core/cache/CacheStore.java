/*
 * Stores each CacheEntry's content and expiry under two keys per URL in one private
 * SharedPreferences file, and rebuilds an entry from those keys on get. Expired entries are
 * returned as they are, so callers check isValid themselves.
 */
package jp.obnotia.vamp.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * URLごとのキャッシュをSharedPreferencesに保存します。保存した内容はプロセスの終了後も残ります。
 */
public class CacheStore {
    private static final String PREFERENCES_NAME = "jp.obnotia.vamp.CacheStore";
    /**
     * The two prefixes keep both values apart: URL U is stored under "content:U" and "expiry:U".
     */
    private static final String KEY_CONTENT = "content:";
    private static final String KEY_EXPIRY = "expiry:";

    private final SharedPreferences preferences;

    private CacheStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * 内容はすべてSharedPreferencesにあるため、インスタンスは状態を持ちません。
     *
     * @param context コンテキスト
     * @return アプリケーションのキャッシュ
     */
    public static CacheStore getInstance(Context context) {
        // Each call makes a new wrapper around the application context's preferences, so the store
        // never holds the caller's context.
        return new CacheStore(context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    /**
     * @param url キャッシュのキー
     * @return 保存されたキャッシュ（期限切れを含む）。無い場合は期限切れの空のキャッシュ
     */
    public CacheEntry get(String url) {
        // A missing expiry reads as 0, so isValid is false for any clock after the epoch.
        return new CacheEntry(preferences.getLong(KEY_EXPIRY + url, 0L),
                preferences.getString(KEY_CONTENT + url, ""));
    }

    /**
     * @param entry 保存するキャッシュ
     * @param url キャッシュのキー
     */
    public void put(CacheEntry entry, String url) {
        // Both values go in one edit; apply updates memory at once and writes to disk in the
        // background.
        preferences.edit()
                .putString(KEY_CONTENT + url, entry.content)
                .putLong(KEY_EXPIRY + url, entry.expiryMillis)
                .apply();
    }
}
