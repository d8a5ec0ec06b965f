/*
 * Pairs cached text with an absolute expiry time in epoch milliseconds; CacheStore stores both
 * values and rebuilds entries through the package-private constructor.
 */
package jp.obnotia.vamp.core.cache;

/**
 * キャッシュする内容と、その有効期限です。
 */
public class CacheEntry {
    public final String content;

    // 有効期限（エポックからのミリ秒）
    final long expiryMillis;

    /**
     * @param content キャッシュする内容
     * @param maxAgeSeconds 今から有効な秒数
     */
    public CacheEntry(String content, int maxAgeSeconds) {
        // The 1000L makes this long arithmetic: 3,000,000 seconds is 3,000,000,000 ms, which would
        // overflow an int.
        this(System.currentTimeMillis() + maxAgeSeconds * 1000L, content);
    }

    CacheEntry(long expiryMillis, String content) {
        this.content = content;
        this.expiryMillis = expiryMillis;
    }

    /**
     * @return 有効期限が切れていなければtrue
     */
    public boolean isValid() {
        // The comparison is strict, so maxAgeSeconds 0 gives an entry that is already invalid when
        // created.
        return System.currentTimeMillis() < expiryMillis;
    }
}
