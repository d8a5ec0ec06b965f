/*
 * Immutable holder for the log string that getConfigLog reads from cached config.
 */
package jp.obnotia.vamp.config;

public class ConfigLog {
    public final String log;

    public ConfigLog(String log) {
        this.log = log;
    }
}
