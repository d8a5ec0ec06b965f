/*
 * Checked exception with no members beyond those of Exception.
 */
package jp.obnotia.vamp.config;

public class ConfigException extends Exception {

}
