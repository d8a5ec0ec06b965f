/*
 * Holds the wait after a failed config download before retrying: 24 hours (86,400,000 ms) from
 * createDefault. Also holds the 30-day cache lifetime, in seconds, for stored config.
 */
package jp.obnotia.vamp.config;

public class CacheExpiry {
    // 1日
    private static final long MILLIS_IN_24_HOURS = 24 * 60 * 60 * 1000;

    // 30日（キャッシュ有効）
    static final int SECONDS_IN_30_DAYS = 30 * 24 * 60 * 60;

    private long ttlMillis = 0L;

    public static CacheExpiry createDefault() {
        CacheExpiry expiry = new CacheExpiry();
        expiry.ttlMillis = MILLIS_IN_24_HOURS;

        return expiry;
    }

    public long getTtlMillis() {
        return ttlMillis;
    }
}
