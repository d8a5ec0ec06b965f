/*
 * Holds the mediation name that both connectors set on every placement they create.
 */
package jp.obnotia.vamp.mediation.tapjoy;

public final class TapjoyConsts {
    public static final String MEDIATION_NAME = "ad-generation";
}
